/*
 * Binds the polled from-address TextView to the view model's fromAddress LiveData, scoped to the
 * fragment's view lifecycle so the observer is removed when the view is destroyed.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.fragment.app.Fragment

class OrderAtAddressFragmentOnActivityCreatedClosure1x4(private val viewModel: OrderAtAddressFragment.ViewModel) : Util.SimpleResultCallback<TextView, Fragment> {
    override fun onResult(v: TextView, f: Fragment) {
        val txtFromAddress = v
        viewModel.fromAddress.observe(f.viewLifecycleOwner, FromAddressObserver(txtFromAddress))
    }

    override fun onFinished() {
    }
}
