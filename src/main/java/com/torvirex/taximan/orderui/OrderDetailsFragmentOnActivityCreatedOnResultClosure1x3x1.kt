/*
 * Observer that copies each non-null string into the TextView as editable text, while null leaves
 * the current text untouched.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.lifecycle.Observer

class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x3x1 internal constructor(private val view: TextView) : Observer<String> {
    override fun onChanged(t: String?) {
        t?.let { s -> view.setText(s.toString(), TextView.BufferType.EDITABLE) }
    }
}
