/*
 * Runs inside a database commit task and sets status 9 on the order with the given remote id. It
 * returns true on success and false after a caught database or attribute error.
 */
package com.torvirex.taximan.plot

import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask

class PlotActivityNewOrderBottomSheetFragmentOnCancelTskClosure(private val ioid: Long?) : DbCommitTask.Runnable() {
    override fun run(): Boolean {
        val tsk = task
        try {
            // If no order matches, the !! throws a NullPointerException; neither catch below
            // handles it, so the exception leaves run.
            val order = (tsk.find(Order::class.java, QueryCriteria().add("remote_id", ioid))) as Order?
            order!!.set("status", 9)
            return true
        } catch (e: Model.NoSuchAttributeException) {
            e.printStackTrace()
        } catch (e: Database.Exception) {
            e.printStackTrace()
        }
        return false
    }
}
