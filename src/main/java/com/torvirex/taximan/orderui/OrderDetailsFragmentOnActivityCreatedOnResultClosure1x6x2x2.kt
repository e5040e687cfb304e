package com.torvirex.taximan.orderui

import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.Observer

/**
 * Shows the model's price in the field. A value that came from typing in the field is left as it is;
 * any other is written with the text watcher detached, so it does not count as typed.
 */
class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x6x2x2(private val vm: OrderDetailsFragment.ViewModel, private val v: EditText, private val tw: TextWatcher) : Observer<Float> {
    override fun onChanged(t: Float?) {
        if (vm.priceUserInitiated) {
            vm.priceUserInitiated = false
            return
        }
        v.removeTextChangedListener(tw)
        v.setText(t?.toString() ?: "")
        v.addTextChangedListener(tw)
    }
}
