/*
 * Handles an incoming-order broadcast for the plot screen. It parses the order id and stores it
 * and the pickup address on the plot view model. It builds an intent for the order initial screen
 * that carries the addresses and coordinates, and fills the start and end addresses on the order
 * initial fragment's view model. It then shows the new order bottom sheet. On the first broadcast
 * only, it starts observing the timeout flag, so that a timeout resets the flag and dismisses the
 * sheet.
 */
package com.torvirex.taximan.plot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.OrderInitialActivity
import com.torvirex.taximan.orderui.OrderInitialFragmentPlot

internal class PlotActivityOnCreateClosure2(private val vm: PlotActivity.ViewModel, private val activity: PlotActivity, private val fragmentManager: FragmentManager) : BroadcastReceiver() {
    /**
     * Keeps the timeout observer from being registered again when later broadcasts reach this same
     * receiver.
     */
    private var timeoutObserved = false
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing id becomes -1; an id that is not numeric makes toLong throw
        // NumberFormatException.
        val ioid = intent!!.getStringExtra("orderId")?.toLong() ?: -1L
        vm.newIncomingOrderRemoteId.value = ioid
        val nextActivityIntent = Intent(Application.getInstance(), OrderInitialActivity::class.java)
        // The intent is only stored on the view model here, not started; these flags clear the
        // existing task whenever it is launched.
        nextActivityIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        nextActivityIntent.putExtra("orderId", ioid.toString())
        nextActivityIntent.putExtra("fromAddress", intent.getStringExtra("fromAddress"))
        nextActivityIntent.putExtra("toAddress", intent.getStringExtra("toAddress"))
        nextActivityIntent.putExtra("fromLat", intent.getStringExtra("fromLat"))
        nextActivityIntent.putExtra("fromLon", intent.getStringExtra("fromLon"))
        nextActivityIntent.putExtra("toLat", intent.getStringExtra("toLat"))
        nextActivityIntent.putExtra("toLon", intent.getStringExtra("toLon"))
        vm.newOrderActivityIntent.value = nextActivityIntent

        val value = vm.selectedIndex.value
        val ac: PlotActivity = activity
        val vmifr = ViewModelProviders.of(ac, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(ac) as ViewModelProvider.Factory).get(OrderInitialFragmentPlot.ViewModel::class.java)
        vmifr.startAddress.value = intent.getStringExtra("fromAddress")
        vmifr.endAddress.value = intent.getStringExtra("toAddress")

        val fromAddress = intent.getStringExtra("fromAddress")
        vm.newIncomingOrderFromAddress.value = fromAddress

        val nof = PlotActivity.NewOrderBottomSheetFragment()
        // This tag must match the lookup in the timeout observer below, which uses it to find the
        // sheet to dismiss.
        nof.show(activity.supportFragmentManager, "com.torvirex.taximan.ui.NewOrderBottomSheetFragment")
        if (!timeoutObserved) {
            timeoutObserved = true
            vm.tickTimerTimedOut.observe(activity, Observer { t ->
                if (t != null && t) {
                    // The flag is reset before dismissing, so a later timeout can switch it to
                    // true again and trigger another dismissal.
                    vm.tickTimerTimedOut.value = false
                    // Dismiss bottom sheet fragment if there is one
                    val f = fragmentManager.findFragmentByTag("com.torvirex.taximan.ui.NewOrderBottomSheetFragment")
                    if (f != null) (f as PlotActivity.NewOrderBottomSheetFragment).dismiss()
                }
            })
        }
    }
}
