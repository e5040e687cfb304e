/*
 * Row-id event for a message, the element type that SyncQueue holds.
 */
package com.torvirex.taximan.sync;

public class MsgSyncEvent extends DbSyncEvent {
    public MsgSyncEvent(long rowId) {
        super(rowId);
    }
}
