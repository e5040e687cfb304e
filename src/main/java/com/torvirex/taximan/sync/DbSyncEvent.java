/*
 * Ties a sync event to a database row id. equals and hashCode use only that id, so SyncQueue's
 * hash sets treat two events for the same row as duplicates.
 */
package com.torvirex.taximan.sync;

public abstract class DbSyncEvent extends SyncEvent {
    private long mRowId;
    
    public DbSyncEvent(long rowId) {
    	setRowId(rowId);
    }

    public long getRowId() { return mRowId; }

    protected void setRowId(long value) { mRowId = value; }

    /**
     * События БД равны, если ссылаются на одну и ту же строку.
     */
    @Override
    public boolean equals(Object e) {
        // Any two DbSyncEvent subclasses with the same id are equal; other objects fall back to
        // identity.
        return (e instanceof DbSyncEvent) ?
                this.getRowId() == ((DbSyncEvent) e).getRowId()
                : super.equals(e);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mRowId).hashCode();
    }
}
