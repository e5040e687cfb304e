/*
 * Copies each non-null order id into the TextView, and does nothing when either the value or the
 * view is null.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.lifecycle.Observer

class OrderNumTextObserver(private val txtOrderNum: TextView?) : Observer<String> {
    override fun onChanged(t: String?) {
        t?.let {
                txtOrderNum?.let {txt ->
                    txt.text = t
                }
        }
    }
}
