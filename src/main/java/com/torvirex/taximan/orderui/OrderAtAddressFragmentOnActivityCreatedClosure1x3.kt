/*
 * Once polling finds the order-number TextView, binds it to the view model's orderId for the
 * fragment's view lifecycle.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.fragment.app.Fragment

class OrderAtAddressFragmentOnActivityCreatedClosure1x3(private val viewModel: OrderAtAddressFragment.ViewModel) : Util.SimpleResultCallback<TextView, Fragment> {
    override fun onResult(v: TextView, f: Fragment) {
        val txtOrderNum = v
        viewModel.orderId.observe(f.viewLifecycleOwner, OrderNumTextObserver(txtOrderNum))
    }

    override fun onFinished() {
    }
}
