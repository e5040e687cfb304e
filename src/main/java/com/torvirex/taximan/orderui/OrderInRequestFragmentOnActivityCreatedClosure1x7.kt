/*
 * Observes the order id string and, when it is non-null, shows it with a "№: " prefix in the
 * optional order-number label.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView

import androidx.lifecycle.Observer

class OrderInRequestFragmentOnActivityCreatedClosure1x7(
    private val lblOrderNum: TextView?
) : Observer<String> {
    override fun onChanged(t: String?) {
        t?.let { orderId: String ->
            lblOrderNum?.apply {
                this@apply.setText("№: $orderId")
            }
        }
    }
}
