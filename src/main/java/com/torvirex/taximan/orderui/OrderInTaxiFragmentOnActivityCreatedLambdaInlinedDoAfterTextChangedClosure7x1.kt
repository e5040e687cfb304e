/*
 * Copies every edit of a text field into the view model's price LiveData; the other TextWatcher
 * hooks do nothing.
 */
package com.torvirex.taximan.orderui

import android.text.Editable
import android.text.TextWatcher

import com.torvirex.taximan.OrderInTaxiActivity

class OrderInTaxiFragmentOnActivityCreatedLambdaInlinedDoAfterTextChangedClosure7x1(val viewModel: OrderInTaxiActivity.ViewModel) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable turns into the string "null" here, not an empty string.
        viewModel.price.value = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //nothing
    }
}
