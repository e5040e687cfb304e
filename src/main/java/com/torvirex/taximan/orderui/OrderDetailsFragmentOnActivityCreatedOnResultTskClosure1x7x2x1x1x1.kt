/*
 * Commit step for one order: run adds it to the inherited task, then writes price and distance
 * from the view model, with 0.0f for a missing value. An unknown attribute returns false after the
 * order was already added; otherwise run returns true.
 */
package com.torvirex.taximan.orderui

import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.transport.dbsync.DbCommitTask

class OrderDetailsFragmentOnActivityCreatedOnResultTskClosure1x7x2x1x1x1(val order: Order, val vm: OrderDetailsFragment.ViewModel):  DbCommitTask.Runnable() {
        override fun run(): Boolean {
            try {
                task.add(order)
                order.set("price", vm.price.value ?: 0.0f)
                order.set("distance", vm.distance.value ?: 0.0f)

            }catch(e: Model.NoSuchAttributeException) {
                e.printStackTrace()
                return false
            }
            return true
        }
    }
