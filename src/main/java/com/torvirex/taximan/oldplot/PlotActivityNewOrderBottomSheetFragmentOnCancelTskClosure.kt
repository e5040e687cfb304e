/*
 * Runs as a DbCommitTask step that finds the Order whose remote_id equals ioid and sets its status
 * to 9. It returns true after the write and false when the lookup or attribute access throws,
 * after printing the stack trace.
 */
package com.torvirex.taximan.oldplot

import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask

class PlotActivityNewOrderBottomSheetFragmentOnCancelTskClosure(private val ioid: Long?) : DbCommitTask.Runnable() {
    override fun run(): Boolean {
        val tsk1 = task
        try {
            val order = tsk1.find(Order::class.java, QueryCriteria().add("remote_id", ioid))
            order["status"] = 9
            return true
        } catch (nsae: Model.NoSuchAttributeException) {
            nsae.printStackTrace()
        } catch (dex: Database.Exception) {
            dex.printStackTrace()
        }
        return false
    }
}
