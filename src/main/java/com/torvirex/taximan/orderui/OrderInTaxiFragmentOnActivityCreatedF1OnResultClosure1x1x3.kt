/*
 * Shows each non-null order number in lblOrderNum with a "№: " prefix, e.g. "№: 1042"; a null
 * value or an absent label changes nothing.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView

import androidx.lifecycle.Observer

class OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x3(val lblOrderNum: TextView?) : Observer<String> {
    override fun onChanged(value: String?) {
        if (value != null) {

            lblOrderNum?.let {
                lblOrderNum.text = "№: " + value
            }
        }
    }
}
