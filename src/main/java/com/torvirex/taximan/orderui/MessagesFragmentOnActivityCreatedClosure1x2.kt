/*
 * Sets up the new-message button: each click reads the order currently shown on the dashboard and
 * opens a dialog for a new outbound message, passing that order's remote id when one exists. The
 * dialog reports back through two callbacks, a debug log on success and a long toast on failure.
 */
package com.torvirex.taximan.orderui

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.NewOutboundMessageDialogFragment
import android.os.Bundle

class MessagesFragmentOnActivityCreatedClosure1x2 (
    private val vmDashboard: DashboardActivity.ViewModel,
    private val messagesFragment: MessagesFragment,
    private val activity: FragmentActivity): Util.SimpleResultCallback<View, Fragment> {
    override fun onResult(v: View, f: Fragment) {
        val btnNewMessage = v as Button
        btnNewMessage.bringToFront()
        btnNewMessage.setOnClickListener {
            // The id falls back to 0 when there is no view state, when the state is not an order
            // view, or when its order is null.
            val orderId = vmDashboard.viewState.value?.let { v->
                when(v) {
                    is DashboardActivity.ViewState.OrderViewState -> {
                        v.order?.getLong("remote_id") ?: 0L
                    }
                    else -> 0L
                }
            } ?: 0L
            val frg = NewOutboundMessageDialogFragment()
            val b = Bundle()
            activity.intent.extras
            // A non-positive id leaves the key out, so the dialog gets an empty Bundle rather than
            // 0; a valid id is passed as a String.
            if(orderId > 0) {
                b.putString("orderId", orderId.toString())
            }
            frg.arguments = b
            frg.setSuccessCallback(object : NewOutboundMessageDialogFragment.SuccessCallback() {
                override fun onSuccess() {
                    Log.d(messagesFragment.TAG, "successfully sent a message")
                }
            })
            frg.setFailCallback(object : NewOutboundMessageDialogFragment.FailCallback() {
                override fun onFailure() {
                    Toast.makeText(
                        activity,
                        "В момента нямате връзка със системата. Моля опитайте отново.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
            // Shown through the activity's framework fragmentManager, not supportFragmentManager.
            frg.show(
                activity.fragmentManager,
                "newmessagedialog"
            )
        }
    }

    override fun onFinished() {

    }
}
