package com.torvirex.taximan.orderui

import com.torvirex.taximan.transport.dbsync.DbCommitTask

/** Outcome of the not-interested commit; the order's watchers follow the accepted status. */
class DbCommitResult(private val viewModel: OrderInitialFragmentPlot.ViewModel) : DbCommitTask.Result() {
    override fun onChangesAccepted() {}

    override fun onChangesRejected() {}

    override fun onFailure() {
        viewModel.transientState.postValue(OrderInitialFragmentPlot.ViewModel.State.ERR)
    }

    override fun onFinally() {}
}
