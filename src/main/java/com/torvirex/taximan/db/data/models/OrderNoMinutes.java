/*
 * Order model that forwards its state-cycle steps to a without-minutes cycle object built around
 * this model.
 */
package com.torvirex.taximan.db.data.models;

import com.torvirex.taximan.db.OrderStateCycleWithoutMinutes;
import com.torvirex.taximan.lib.db.Model;

public class OrderNoMinutes extends Model<Order.Schema> {
    /**
     * Passing this during field initialization hands the cycle the model before its constructor
     * has finished.
     */
    private OrderStateCycleWithoutMinutes stateCycle = new OrderStateCycleWithoutMinutes(this);

    @Override
    public void resetStateCycle() {
        // Model's own reset runs first and the cycle's reset runs second; newStateCycle calls only
        // the cycle.
        super.resetStateCycle();
        stateCycle.resetStateCycle();
    }

    @Override
    public void newStateCycle() {
        stateCycle.newStateCycle();
    }
}
