/*
 * Observer that loads an HTML string into an EditText as parsed, editable text.
 */
package com.torvirex.taximan.orderui

import android.text.Html
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer

class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x4x1(val v: EditText) : Observer<String> {
            override fun onChanged(t: String?) {
                // A null value is skipped, leaving the current text in place.
                if(t != null) {
                    v.setText(Html.fromHtml(t.toString()), TextView.BufferType.EDITABLE)
                }
            }
        }
