package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.fragment.app.Fragment

/** Shows the order's start address from the model. */
class TxtStartAddressCallback(private val vm: OrderInitialFragmentPlot.ViewModel) : Util.SimpleResultCallback<TextView, Fragment> {
    override fun onResult(v: TextView, f: Fragment) {
        vm.startAddress.observe(f.viewLifecycleOwner) { v.text = it ?: "" }
    }

    override fun onFinished() {}
}
