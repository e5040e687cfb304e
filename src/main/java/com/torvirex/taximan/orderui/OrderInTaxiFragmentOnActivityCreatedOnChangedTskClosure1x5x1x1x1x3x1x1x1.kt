/*
 * Sets only the order's price on the task's reference to that order when DbCommitTask2 calls
 * tryAttain, parsing priceString with Float.valueOf; for example, "12.50" gives 12.5f and null
 * gives 0.0f. A string that is not a number throws NumberFormatException, which leaves tryAttain
 * because only NoSuchAttributeException is caught, and that case returns false.
 */
package com.torvirex.taximan.orderui

import com.torvirex.taximan.Application
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.lib.db.EntitySchema
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.transport.dbsync.DbCommitTask2

class OrderInTaxiFragmentOnActivityCreatedOnChangedTskClosure1x5x1x1x1x3x1x1x1(private val ord: Model<EntitySchema<*>>, private val priceString: String?) :
    DbCommitTask2.DesiredState() {
    override fun tryAttain(): Boolean {
        val task = getTask()
        try {
            val ord = task.ref(ord) as Order
            val session = task.ref(Application.getInstance().session) as Session
            ord.set("price", java.lang.Float.valueOf(priceString ?: "0.0"))
            return true
        } catch (e: Model.NoSuchAttributeException) {
            e.printStackTrace()
        }
        return false
    }
}
