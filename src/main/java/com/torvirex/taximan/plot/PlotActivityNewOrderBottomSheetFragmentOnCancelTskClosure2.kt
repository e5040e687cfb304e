/*
 * Logs each outcome of a database commit task under the minutes-to-arrive fragment's tag:
 * accepted, rejected as "Rj", failure, and the finally callback.
 */
package com.torvirex.taximan.plot

import android.util.Log
import com.torvirex.taximan.transport.dbsync.DbCommitTask

internal class PlotActivityNewOrderBottomSheetFragmentOnCancelTskClosure2 : DbCommitTask.Result() {
    override fun onChangesAccepted() {
        Log.d(OrderMinutesToArriveFragment.TAG, "Accepted")
    }

    override fun onChangesRejected() {
        Log.d(OrderMinutesToArriveFragment.TAG, "Rj")
    }

    override fun onFailure() {
        Log.d(OrderMinutesToArriveFragment.TAG, "Fail")
    }

    override fun onFinally() {
        Log.d(OrderMinutesToArriveFragment.TAG, "finally")
    }
}
