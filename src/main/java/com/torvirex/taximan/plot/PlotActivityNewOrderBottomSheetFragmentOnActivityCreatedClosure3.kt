/*
 * Copies each observed Long, null included, into the initial order view model's remote id.
 */
package com.torvirex.taximan.plot

import androidx.lifecycle.Observer
import com.torvirex.taximan.orderui.OrderInitialFragmentPlot

class PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure3(private val vmfr: OrderInitialFragmentPlot.ViewModel) : Observer<Long?> {
    override fun onChanged(t: Long?) {
        vmfr.orderRemoteId.value = t
    }
}
