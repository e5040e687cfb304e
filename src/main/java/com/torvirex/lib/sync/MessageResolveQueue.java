/*
 * Holds one process-wide set of pending SyncEvents that consumer threads read in insertion order.
 * put adds an event and wakes waiters, prepare blocks until an event exists and returns the oldest
 * without removing it, and resolve removes it.
 */
package com.torvirex.lib.sync;

import java.util.LinkedHashSet;

public class MessageResolveQueue {
    private static MessageResolveQueue sInstance;

    private LinkedHashSet<SyncEvent> mSet = new LinkedHashSet<SyncEvent>();

    private MessageResolveQueue() {}

    public static synchronized MessageResolveQueue getInstance() {
        if (sInstance == null) {
            sInstance = new MessageResolveQueue();
        }
        return sInstance;
    }

    /**
     * Callers must call resolve on the returned event, or the next prepare returns that same event
     * again.
     */
    public SyncEvent prepare() throws InterruptedException {
        synchronized (mSet) {
            while (!mSet.iterator().hasNext()) {
                mSet.wait();
            }
            return mSet.iterator().next();
        }
    }

    public void put(SyncEvent evt) {
        synchronized (mSet) {
            mSet.add(evt);
            mSet.notifyAll();
        }
    }

    public void resolve(SyncEvent evt) {
        synchronized (mSet) {
            mSet.remove(evt);
        }
    }
}
