package com.torvirex.taximan.orderui

import android.widget.EditText
import androidx.fragment.app.Fragment

class OrderDetailsFragmentOnActivityCreatedClosure1x3 internal constructor(private val vm: OrderDetailsFragment.ViewModel, private val fragment: OrderDetailsFragment) : Util.SimpleResultCallback<EditText, Fragment> {
    override fun onResult(v: EditText, f: Fragment) {
        // the original key listener is kept in the tag so edit mode can restore it
        v.tag = v.keyListener
        vm.statusDisp.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x3x1(v))
        vm.viewState.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x3x2(v))
    }

    override fun onFinished() {}
}
