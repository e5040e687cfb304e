/*
 * Binds the polled to-address TextView to the view model's toAddress LiveData, scoped to the
 * fragment's view lifecycle so the observer is removed when the view is destroyed.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.fragment.app.Fragment

class OrderAtAddressFragmentOnActivityCreatedClosure1x5(private val viewModel: OrderAtAddressFragment.ViewModel) : Util.SimpleResultCallback<TextView, Fragment> {
    override fun onResult(v: TextView, f: Fragment) {
        val txtToAddress: TextView = v
        viewModel.toAddress.observe(f.viewLifecycleOwner, ToAddressObserver(txtToAddress))
    }

    override fun onFinished() {
    }
}
