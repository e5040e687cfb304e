/*
 * Binds the from-address field. It keeps the field's current key listener in the view's tag, then
 * observes the model's fromAddress and viewState through the fragment's view lifecycle owner, so
 * both observers stop when the view is destroyed.
 */
package com.torvirex.taximan.orderui

import android.widget.EditText
import androidx.fragment.app.Fragment

class OrderDetailsFragmentOnActivityCreatedClosure1x4 internal constructor(private val vm: OrderDetailsFragment.ViewModel, private val fragment: OrderDetailsFragment) : Util.SimpleResultCallback<EditText, Fragment> {
    override fun onResult(v: EditText, f: Fragment) {
        v.tag = v.keyListener
        vm.fromAddress.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x4x1(v))
        vm.viewState.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x4x2(v))
    }

    override fun onFinished() {}
}
