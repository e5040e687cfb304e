/*
 * Watches the tick-timer timeout flag; when it turns true, resets it to false and dismisses the
 * new-order bottom sheet if one exists under the tag it was shown with.
 */
package com.torvirex.taximan.oldplot

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

class PlotActivityOnCreate3OnReceiveObserver1(val vm: PlotActivity.ViewModel, val fm: FragmentManager) : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        if (t != null && t) {
            vm.tickTimerTimedOut.value = false
            val f = fm.findFragmentByTag("com.torvirex.taximan.ui.NewOrderBottomSheetFragment")
            if (f != null) {
                (f as PlotActivity.NewOrderBottomSheetFragment).dismiss()
            }
        }
    }
}
