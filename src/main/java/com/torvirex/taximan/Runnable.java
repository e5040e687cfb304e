/*
 * Base for Runnables with a run counter that callers set; nothing here updates it.
 */
package com.torvirex.taximan;

public abstract class Runnable implements java.lang.Runnable {
    protected int mTimesRun = 0;


    public int getTimesRun() {
        return mTimesRun;
    }

    public void setTimesRun(int v) {
        mTimesRun = v;
    }


    @Override
    public abstract void run();
}
