/*
 * Observer that allows typing into an EditText only in edit mode, using the KeyListener kept in
 * its tag; leaving edit mode, or a null state, sets the listener to null.
 */
package com.torvirex.taximan.orderui

import android.text.method.KeyListener
import android.widget.EditText

import androidx.lifecycle.Observer

class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x5x2(val v: EditText) : Observer<OrderDetailsFragment.ViewModel.ViewState> {
                override fun onChanged(t: OrderDetailsFragment.ViewModel.ViewState?) {
                    if(t != null) {
                        if(t.isInEditMode()) {
                            v.keyListener = v.tag as KeyListener?
                        }else {
                            v.keyListener = null
                        }
                    }else {
                        v.keyListener = null
                    }
                }
            }
