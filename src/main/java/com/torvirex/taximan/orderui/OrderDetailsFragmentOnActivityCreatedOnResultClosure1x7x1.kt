package com.torvirex.taximan.orderui

import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer

/** The edit button is shown only for an order that may be edited. */
class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x7x1(private val v: Button) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        v.visibility = if (t == true) View.VISIBLE else View.GONE
    }
}
