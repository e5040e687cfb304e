/*
 * Callback that runs with a view and a fragment once both exist. It binds three order LiveData
 * values to text views for the fragment's view lifetime, and it makes the given view open a
 * cancel-order dialog. The fragment, both view models and the target TextViews are supplied at
 * construction. onResult must run only after f has a view, because viewLifecycleOwner throws while
 * the view is null.
 */
package com.torvirex.taximan.orderui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.torvirex.taximan.Application
import com.torvirex.taximan.CancelOrderDialogFragment
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.R

// Binds the order addresses and number and sets up the cancel-order dialog
class OrderInTaxiFragmentOnActivityCreatedF1Closure1x1 internal constructor(
    val activity: FragmentActivity,
    private val dashboardViewModel: DashboardActivity.ViewModel,
    private val orderViewModel: OrderInTaxiFragment.ViewModel,
    private val txtFromAddress: TextView,
    private val txtToAddress: TextView,
    private val lblOrderNum: TextView,
    private val fragment: OrderInTaxiFragment
)
    : Util.SimpleResultCallback<View, Fragment> {

    /**
     * Here v serves as the cancel trigger, and f supplies the lifecycle for the observers.
     */
    override fun onResult(v: View, f: Fragment) {

        val btnNewMsg = v
        val btnMoreInfo = activity.findViewById<View>(R.id.btnEndCourse)
        val txtOrderNum = activity.findViewById<View>(R.id.txtOrderNum) as TextView
        val co = dashboardViewModel.viewState?.value?.order
        val latitude = co?.getString("to_lat") ?: 0
        val longitude = co?.getString("to_lon") ?: 0

        var taxiLoc = Application.getInstance().location
        val taxiLat = taxiLoc?.latitude
        val taxiLon = taxiLoc?.longitude

        val imgUp = activity.resources.getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp)
        val imgDown =
            activity.resources.getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp)
        imgUp.setBounds(0, 0, 60, 60)
        imgDown.setBounds(0, 0, 60, 60)

        imgUp.alpha = 204
        imgDown.alpha = 204

        // Each observer is tied to f's view lifecycle, so updates stop when that view is
        // destroyed. The from address, to address and order id each drive their own TextView.
        val fromName = orderViewModel.fromAddress.observe(f.viewLifecycleOwner, OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x1(txtFromAddress))
        val toName = orderViewModel.toAddress.observe(f.viewLifecycleOwner, OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x2(txtToAddress))
        val observer = orderViewModel.orderId.observe(f.viewLifecycleOwner, OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x3(lblOrderNum))

        btnNewMsg.setOnClickListener {

            val cancelDialog = CancelOrderDialogFragment()
            val bundle = Bundle()
            // The order id is read at tap time, not when onResult runs, so the dialog gets the
            // latest value, or null if none has been set.
            bundle.putString("orderId", orderViewModel.orderId.value)
            cancelDialog.setArguments(bundle)
            cancelDialog.setSuccessCallback(OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x4x1())

            // Only the fail callback gets the activity; the success callback takes nothing.
            cancelDialog.setFailCallback(OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x4x2(activity))

            cancelDialog.show(activity.fragmentManager, "canceldialog")
        }
    }

    /**
     * No cleanup is needed here, because the observers end with the view lifecycle.
     */
    override fun onFinished() {}

}
