/*
 * Observes a nullable Long together with its previous value, and ignores every change.
 */
package com.torvirex.taximan.plot

import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver

class PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure2 : MemoObserver<Long?> {
    override fun onChanged(t: Long?, previous: Long?) {
    }
}
