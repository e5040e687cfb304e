package com.torvirex.taximan.orderui

import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver

/** Keeps OrderInitialFragmentPlot.ViewModel.orderRemoteIdMemo observed; the order's watchers are set up from orderRemoteId. */
class RemoteIdMemoObserver : MemoObserver<Long> {
    override fun onChanged(t: Long?, previous: Long?) {
    }
}
