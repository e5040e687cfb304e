package com.torvirex.taximan.orderui

import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.transport.dbsync.DbCommitTask

/** The driver is not interested: an order still offered (status 12 or 2) becomes rejected by the driver (9). */
class DbCommitRunnable(private val order: Order) : DbCommitTask.Runnable() {
    override fun run(): Boolean {
        try {
            task.add(order)
            val status = order.getInteger("status")
            if (status == 12 || status == 2) {
                order.set("status", 9)
            }
        } catch (e: Model.NoSuchAttributeException) {
            e.printStackTrace()
            return false
        }
        return true
    }
}
