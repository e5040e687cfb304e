/*
 * Names a linked list of orders as its own type, adding no behavior.
 */
package com.torvirex.taximan.plot

import com.torvirex.taximan.db.data.models.Order
import java.util.LinkedList

class OrderQueue : LinkedList<Order>()
