/*
 * Observer that labels a button from view state: the submit string while in edit mode, the edit
 * string in any other state or when the state is null. Both strings are read from the activity's
 * resources on every change.
 */
package com.torvirex.taximan.orderui

import android.widget.Button

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.torvirex.taximan.R

class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x7x3( val v: Button, val a: FragmentActivity): Observer<OrderDetailsFragment.ViewModel.ViewState> {
        override fun onChanged(t: OrderDetailsFragment.ViewModel.ViewState?) {
            if (t != null) {
                if (t.isInEditMode()) {
                    v.text = a.resources.getString(R.string.submit)}
                else {
                    v.text = a.resources.getString(R.string.edit)
                }
            }else{
                v.text = a.resources.getString(R.string.edit)
            }

        }

    }
