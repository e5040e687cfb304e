package com.torvirex.taximan.oldplot

import com.torvirex.taximan.db.data.models.Order
import java.util.LinkedList

/**
 * A subclass of the [LinkedList] class for [Order]s. Only
 * relinquishing the need to cast every method call and return value.
 */
class OrderQueue : LinkedList<Order>() {
    override fun contains(element: Order): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: Order): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Order): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: Order): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Order {
        return super.removeAt(index)
    }
}
