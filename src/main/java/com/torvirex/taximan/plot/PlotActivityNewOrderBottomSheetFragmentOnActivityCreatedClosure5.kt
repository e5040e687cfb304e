/*
 * Handles countdown broadcasts for the new order bottom sheet. It either flags the timer as timed
 * out on the shared view model or appends the remaining count to the sheet's button text.
 */
package com.torvirex.taximan.plot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvirex.taximan.R

internal class PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure5(private val vm: PlotActivity.ViewModel, private val fragment: PlotActivity.NewOrderBottomSheetFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val returnValue = intent.getLongExtra("val2", -22222)
        val s = " ($returnValue)"
        // A missing extra yields -22222, which also counts as timed out; 1 ends the countdown,
        // while 5 shows " (5)".
        if (returnValue <= 1) {
            vm.tickTimerTimedOut.value = true
        } else {
            try {
                fragment.setBtnText(fragment.resources.getString(R.string.to_accept_screen) + s)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
}
