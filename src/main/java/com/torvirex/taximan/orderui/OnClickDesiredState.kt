/*
 * Accepts an offered order through DbCommitTask2. tryAttain registers the order and the current
 * session with the task via ref, then sets status 3 and the listener's minutes on the returned
 * order if its status is 12. Any other status is left alone yet still reports true; any exception
 * is printed and reports false.
 */
package com.torvirex.taximan.orderui

import com.torvirex.taximan.Application
import com.torvirex.taximan.db.data.models.Order

import com.torvirex.taximan.transport.dbsync.DbCommitTask2

/** Accepts the offered order: status 12 becomes 3 with the chosen minutes to arrive. */
class OnClickDesiredState(
    private val order: Order, private val listener: OrderMinutesToArriveFragment.MinutesToArriveOnClickListener
) : DbCommitTask2.DesiredState() {
    override fun tryAttain(): Boolean {
        return try {
            val o = task.ref<Order>(order)
            task.ref<Order>(Application.getInstance().session)
            if (o.getInteger("status") == 12) {
                o.set("status", 3)
                o.set("minutes_arrive", listener.mMinutesToArrive)
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
