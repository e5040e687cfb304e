/*
 * Runs a wrapped callback at most once: invoke tests and sets the flag under the object's monitor,
 * and calling setDone first makes invoke do nothing.
 */
package com.torvirex.taximan.util;

public class Once {
    boolean mDone = false;
    private com.torvirex.taximan.Runnable mRunnable;

    public Once(com.torvirex.taximan.Runnable runnable) {
        mRunnable = runnable;
    }

    public boolean isDone() {
        return mDone;
    }

    public void setDone() {
        mDone = true;
    }

    public void invoke() {
        synchronized(this) {
            if(!mDone) {
                mDone = true;
                mRunnable.run();
            }
        }
    }
}
