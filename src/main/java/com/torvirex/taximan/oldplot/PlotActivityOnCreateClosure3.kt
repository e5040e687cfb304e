/*
 * Handles an incoming-order broadcast by parsing the order id, storing order details in view-model
 * fields, preparing the launch intent for OrderInitialActivity and showing the new-order bottom
 * sheet. The fromAddress extra is used three ways: it fills the provided view model's start
 * address, the next intent and vm's incoming address. The timeout observer is attached on the
 * first broadcast only.
 */
package com.torvirex.taximan.oldplot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.torvirex.taximan.Application
import com.torvirex.taximan.OrderInitialActivity
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider

class PlotActivityOnCreateClosure3(
    val vm: PlotActivity.ViewModel,
    val activity: PlotActivity,
    val fm: FragmentManager
) : BroadcastReceiver() {
    /**
     * Per receiver instance, keeps each later broadcast from adding another timeout observer on
     * the activity.
     */
    private var timeoutObserved = false
    override fun onReceive(con: Context?, intent: Intent?) {
        intent!!
        val orderIdExtra = intent.getStringExtra("orderId")
        // A missing orderId becomes -1; a non-numeric string makes toLong throw
        // NumberFormatException.
        val ioid = if (orderIdExtra == null) -1L else orderIdExtra.toLong()
        vm.newIncomingOrderRemoteId.value = ioid



        val nextActivityIntent = Intent(Application.getInstance(), OrderInitialActivity::class.java)
        // NEW_TASK is needed because the intent is later started from the application context, not
        // an activity; CLEAR_TASK also drops any existing task.
        nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        nextActivityIntent.putExtra("orderId", ioid.toString())
        nextActivityIntent.putExtra("fromAddress", intent.getStringExtra("fromAddress"))
        nextActivityIntent.putExtra("toAddress", intent.getStringExtra("toAddress"))
        nextActivityIntent.putExtra("fromLat", intent.getStringExtra("fromLat"))
        nextActivityIntent.putExtra("fromLon", intent.getStringExtra("fromLon"))
        nextActivityIntent.putExtra("toLat", intent.getStringExtra("toLat"))
        nextActivityIntent.putExtra("toLon", intent.getStringExtra("toLon"))
        vm.newOrderActivityIntent.value = nextActivityIntent




        val selId = vm.selectedIndex.value
        val vmifr = ViewModelProviders.of(activity,
            ViewModelProvider.Factory.newFromActivity(activity)
        ).get(PlotActivity.ViewModel::class.java)

        vmifr.startAddress.value = intent.getStringExtra("fromAddress")
        vmifr.endAddress.value = intent.getStringExtra("toAddress")

        val sbBaseTxt: String? = intent.getStringExtra("fromAddress")

        vm.newIncomingOrderFromAddress.value = sbBaseTxt




        val nof = PlotActivity.NewOrderBottomSheetFragment()
        // This tag must match the one PlotActivityOnCreate3OnReceiveObserver1 looks up, or the
        // timeout cannot dismiss the sheet.
        nof.show(
            activity.supportFragmentManager,
            "com.torvirex.taximan.ui.NewOrderBottomSheetFragment"
        )
        if (!timeoutObserved) {
            timeoutObserved = true
            vm.tickTimerTimedOut.observe(activity, PlotActivityOnCreate3OnReceiveObserver1(vm, fm))
        }
    }
}
