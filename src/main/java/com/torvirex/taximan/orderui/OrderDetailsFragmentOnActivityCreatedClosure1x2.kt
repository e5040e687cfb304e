/*
 * When the field is ready, observes the model's addedOn with an
 * OrderDetailsFragmentOnActivityCreatedOnResultClosure1x2x1 for that field. The observer is tied
 * to the fragment's view lifecycle. onFinished does nothing.
 */
package com.torvirex.taximan.orderui

import android.widget.EditText
import androidx.fragment.app.Fragment

class OrderDetailsFragmentOnActivityCreatedClosure1x2 internal constructor(private val vm: OrderDetailsFragment.ViewModel, private val fragment: OrderDetailsFragment) : Util.SimpleResultCallback<EditText, Fragment> {
    override fun onResult(v: EditText, f: Fragment) {
        vm.addedOn.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x2x1(v))
    }

    override fun onFinished() {}
}
