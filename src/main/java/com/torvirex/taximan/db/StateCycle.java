/*
 * Contract for a cycle that can be reset, started anew, or both in sequence.
 */
package com.torvirex.taximan.db;

interface StateCycle
{
    public void resetAndNewStateCycle();
    public void resetStateCycle();
    public void newStateCycle();
}
