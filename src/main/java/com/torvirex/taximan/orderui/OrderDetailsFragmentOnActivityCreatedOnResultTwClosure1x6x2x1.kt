package com.torvirex.taximan.orderui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Typing in the field sets the price in the model (null when it is not a number). */
class OrderDetailsFragmentOnActivityCreatedOnResultTwClosure1x6x2x1(private val vm: OrderDetailsFragment.ViewModel, private val v: EditText) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        vm.priceUserInitiated = true
        vm.price.value = s?.toString()?.toFloatOrNull()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
