/*
 * Receives a countdown broadcast carrying a Long under the key val2 and either flags the view
 * model's tick timer as timed out or shows the count on the sheet's button.
 */
package com.torvirex.taximan.oldplot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.torvirex.taximan.R

class PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure5(val vm: PlotActivity.ViewModel, val sheet: PlotActivity.NewOrderBottomSheetFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bun = intent.getLongExtra("val2", -22222)
        val valStr = " ($bun)"
        // A missing extra reads as -22222 and also counts as timed out; a value of 5 appends "
        // (5)" to the accept text.
        if(bun <= 1) {
            vm.tickTimerTimedOut.value = true
        } else {
            try {
                sheet.setBtnText(sheet.resources.getString(R.string.to_accept_screen) + valStr)
            } catch (iex: IllegalStateException) {
                iex.printStackTrace()
            }
        }
    }
}
