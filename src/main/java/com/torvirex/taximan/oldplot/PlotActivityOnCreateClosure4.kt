/*
 * Switches the view model's transient state to DETAILS whenever a non-null, non-negative Int
 * arrives; -1 changes nothing.
 */
package com.torvirex.taximan.oldplot

import androidx.lifecycle.Observer

class PlotActivityOnCreateClosure4(val vm: PlotActivity.ViewModel) : Observer<Int> {
    override fun onChanged(t: Int?) {
        if (t != null && t > -1) {
            vm.transientState.value = PlotActivity.ViewModel.State.DETAILS
        }
    }
}
