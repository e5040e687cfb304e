/*
 * State-cycle base that holds the order model its subclasses work on, supplied once at
 * construction.
 */
package com.torvirex.taximan.db;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Model;

abstract class OrderStateCycle extends AbstractStateCycle
{
    protected Model<Order.Schema> mOrder;

    public OrderStateCycle(Model<Order.Schema> in) {
        mOrder = in;
    }

    public Model<Order.Schema> getOrder() {
        return mOrder;
    }
}
