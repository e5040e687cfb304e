/*
 * Implements a memo observer of Long values whose change callback ignores both the current and
 * previous value.
 */
package com.torvirex.taximan.oldplot

import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver

class PlotActivityNewOrderBottomSheetFragmentOnActivityCreatedClosure2 : MemoObserver<Long> {
    override fun onChanged(t: Long?, previous: Long?) {
    }
}
