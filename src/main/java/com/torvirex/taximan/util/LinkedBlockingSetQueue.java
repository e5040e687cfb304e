/*
 * A blocking FIFO queue that also acts as a Set: an element already present is refused, so each
 * value is queued at most once. A background thread can wait for the head without removing it.
 * offer and add reject callers on the main thread, skip duplicates, insert, then call notifyAll on
 * this object's monitor. That wakes threads parked in peekBlocking's wait loop.
 */
package com.torvirex.taximan.util;

import android.os.Looper;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class LinkedBlockingSetQueue<E> extends LinkedBlockingQueue<E> implements Set<E> {
    public synchronized boolean offer(E e) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot call offer from main thread");
        }
        // contains uses equals, so a repeated element returns false and nothing is inserted or
        // notified.
        if(contains(e))
            return false;
        final boolean r = super.offer(e);
        // notify threads waiting on the empty queue that it's not empty.
        notifyAll();
        return r;
    }

    public synchronized boolean add(E e) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot call add from main thread");
        }
        if(contains(e))
            return false;
        final boolean r = super.add(e);
        // notify threads waiting on the empty queue that it's not empty.
        notifyAll();
        return r;
    }

    public E peekBlocking() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot call peekBlocking from main thread");
        }

        synchronized (this) {
            // The loop re-checks size after every wakeup, so a spurious wakeup puts the thread
            // back to waiting.
            while (size() == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    // On interrupt the flag is restored and the current head is returned, which is
                    // null if the queue is still empty.
                    return peek();
                }
            }
            return peek();
        }
    }
}
