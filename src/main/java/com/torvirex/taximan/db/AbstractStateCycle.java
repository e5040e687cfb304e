/*
 * Supplies the combined reset-then-new operation built from the two steps that subclasses
 * implement.
 */
package com.torvirex.taximan.db;

abstract class AbstractStateCycle implements StateCycle
{
    @Override
    public void resetAndNewStateCycle() {
        // The reset step runs before a new cycle is started.
        resetStateCycle();
        newStateCycle();
    }
}
