/*
 * Runnable base with a run counter that callers set and read; nothing here increments it.
 */
package com.torvirex.taximan.lib;

public abstract class Runnable implements java.lang.Runnable {
    protected int mTimesRun = 0;

    public int getTimesRun(){
        return mTimesRun;
    }

    public void setTimesRun(int v){
         mTimesRun = v;
    }
    abstract public void run();
}
