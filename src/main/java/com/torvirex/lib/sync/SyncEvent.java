/*
 * Identifies a sync event by a numeric id, so two instances compare and hash equal whenever their
 * ids match, whatever their subclass.
 */
package com.torvirex.lib.sync;

public class SyncEvent {
    private static long sInstId = 0;

    private long mInstId;

    public SyncEvent() {
        // Each event built this way takes the next counter value, starting at 0.
        mInstId = sInstId++;
    }

    public SyncEvent(long instId) {
        mInstId = instId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof SyncEvent)) {
            return false;
        }

        SyncEvent other = (SyncEvent) o;
        return other.mInstId == mInstId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mInstId).hashCode();
    }

    @Override
    public String toString() {
        // Id and hash are joined with no separator, so id 5, whose hash is 5, prints as
        // "SyncEvent: 55".
        return "SyncEvent: " +mInstId+hashCode();
    }
}
