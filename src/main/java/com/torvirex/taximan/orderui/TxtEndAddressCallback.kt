package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.fragment.app.Fragment

/** Shows the order's end address from the model. */
class TxtEndAddressCallback(private val vm: OrderInitialFragmentPlot.ViewModel) : Util.SimpleResultCallback<TextView, Fragment> {
    override fun onResult(v: TextView, f: Fragment) {
        vm.endAddress.observe(f.viewLifecycleOwner) { v.text = it ?: "" }
    }

    override fun onFinished() {}
}
