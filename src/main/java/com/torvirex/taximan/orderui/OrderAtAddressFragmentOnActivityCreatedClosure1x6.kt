/*
 * Gives the polled cancel button a click listener. The listener opens the cancel-order dialog for
 * the current order id, with a success handler that does nothing and a failure handler that shows
 * a toast.
 */
package com.torvirex.taximan.orderui

import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.CancelOrderDialogFragment

class OrderAtAddressFragmentOnActivityCreatedClosure1x6(val viewModel: OrderAtAddressFragment.ViewModel,
                           val fragment: OrderAtAddressFragment,
                           val activity: FragmentActivity) : Util.SimpleResultCallback<Button, Fragment> {
    override fun onResult(v: Button, f: Fragment) {
        val btnCancel: Button = v
        val x: OrderAtAddressFragment.ViewModel = viewModel
        val y = fragment
        val z = activity

        btnCancel.setOnClickListener {

            // Read at click time, not when the listener is attached, so it gives the latest
            // orderId; it may be null if none has been set.
            val remoteId = x.orderId.value

            val cancelDialog = CancelOrderDialogFragment()
            val dialogArgs = Bundle()
            // The dialog reads the id from its arguments under the key orderId.
            dialogArgs.putString("orderId", remoteId)
            cancelDialog.arguments = dialogArgs

            cancelDialog.setSuccessCallback(CancelSuccessCallback())

            cancelDialog.setFailCallback(CancelFailCallback(activity))

            cancelDialog.show(z.fragmentManager, "canceldialog")

        }
    }

    override fun onFinished() {
    }
}
