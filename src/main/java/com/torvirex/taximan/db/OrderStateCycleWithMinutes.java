/*
 * Order state-cycle variant for the with-minutes case; it hands the order to the base class and
 * overrides both cycle steps, whose bodies take no action.
 */
package com.torvirex.taximan.db;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Model;

public class OrderStateCycleWithMinutes extends OrderStateCycle {
    public OrderStateCycleWithMinutes(Model<Order.Schema> in) {
        super(in);
    }

    @Override
    public void resetStateCycle() {

    }

    @Override
    public void newStateCycle() {

    }
}
