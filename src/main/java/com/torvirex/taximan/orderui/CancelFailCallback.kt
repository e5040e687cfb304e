/*
 * Shows the user a long toast on the given activity when the cancel dialog reports that the
 * cancellation request failed.
 */
package com.torvirex.taximan.orderui

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.NewOutboundMessageDialogFragment

class CancelFailCallback(private val activity: FragmentActivity) : NewOutboundMessageDialogFragment.FailCallback() {
    override fun onFailure() {
        // The activity is the toast's context, and the message is a fixed string literal.
        Toast.makeText(activity, "\u0412 \u043c\u043e\u043c\u0435\u043d\u0442\u0430 \u043d\u044f\u043c\u0430 \u0432\u0440\u044a\u0437\u043a\u0430 \u0441\u044a\u0441 \u0441\u0438\u0441\u0442\u0435\u043c\u0430\u0442\u0430. \u041c\u043e\u043b\u044f \u043e\u043f\u0438\u0442\u0430\u0439\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e.", Toast.LENGTH_LONG).show()
    }
}
