/*
 * Renders each non-null from-address into txtFromAddress as HTML after
 * StringUtils.transformPhoneNumbersForHtml rewrites its phone numbers, using
 * FROM_HTML_MODE_COMPACT on API 24 and above and the older single-argument fromHtml below that;
 * null leaves the text unchanged.
 */
package com.torvirex.taximan.orderui

import android.os.Build
import android.text.Html
import android.widget.TextView

import androidx.lifecycle.Observer

import com.torvirex.util.StringUtils

class OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x1(val txtFromAddress: TextView) : Observer<String> {
    override fun onChanged(value: String?) {
        if (value != null) {
            txtFromAddress.setText(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        StringUtils.transformPhoneNumbersForHtml(value),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(value))
                }
            )
        }
    }
}
