/*
 * Stamps each sync event with the current time in milliseconds when it is built; subclasses may
 * change it.
 */
package com.torvirex.taximan.sync;

public abstract class SyncEvent {
    private long mTimeMillis = System.currentTimeMillis();

    public SyncEvent() {
        setTimeMillis(System.currentTimeMillis());
    }

    public long getTimeMillis() { return mTimeMillis; }

    protected void setTimeMillis(long value) { mTimeMillis = value; }

}
