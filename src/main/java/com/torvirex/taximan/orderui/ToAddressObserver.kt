/*
 * Works like FromAddressObserver, but for the destination address: it renders each non-null value
 * as HTML after the phone-number transformation, and uses the compact-mode overload from API 24
 * onward.
 */
package com.torvirex.taximan.orderui

import android.os.Build
import android.text.Html
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torvirex.util.StringUtils

class ToAddressObserver(private val txtToAddress: TextView) : Observer<String> {
    override fun onChanged(t: String?) {
        // A null value leaves the existing text unchanged.
        t?.let {
            txtToAddress.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(it), Html.FROM_HTML_MODE_COMPACT)
                    else
                        Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(it))
        }
    }
}
