/*
 * Copies each observed Long into the view model's orderRemoteId, so a null observation sets it to
 * null.
 */
package com.torvirex.taximan.oldplot

import androidx.lifecycle.Observer

class PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure3(val vm: PlotActivity.ViewModel) : Observer<Long> {
    override fun onChanged(t: Long?) {
        vm.orderRemoteId.value = t
    }
}
