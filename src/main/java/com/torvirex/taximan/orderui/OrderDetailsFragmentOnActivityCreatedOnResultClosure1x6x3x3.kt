package com.torvirex.taximan.orderui

import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows the model's distance in the field. A value that came from typing in the field is left as it is;
 * any other is written with the text watcher detached, so it does not count as typed.
 */
class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x6x3x3(private val vm: OrderDetailsFragment.ViewModel, private val v: EditText, private val tw: AtomicReference<TextWatcher?>) : Observer<Float> {
    override fun onChanged(t: Float?) {
        if (vm.distanceUserInitiated) {
            vm.distanceUserInitiated = false
            return
        }
        v.removeTextChangedListener(tw.get())
        v.setText(t?.toString() ?: "")
        v.addTextChangedListener(tw.get())
    }
}
