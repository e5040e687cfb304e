package com.torvirex.taximan.orderui

import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask

/** Declines the offered order: status 12 becomes 9 (rejected by the driver). */
open class RejectTaskRunnable(private val orderId: String) : DbCommitTask.Runnable() {
    override fun run(): Boolean {
        try {
            val order = task.find(Order::class.java, QueryCriteria().add("remote_id", orderId))
            if (order.getInteger("status") == 12) {
                order.set("status", 9)
            }
            return true
        } catch (e: Model.NoSuchAttributeException) {
            e.printStackTrace()
        } catch (e: Database.Exception) {
            e.printStackTrace()
        }
        return false
    }
}
