/*
 * Repeats a task on the main thread's Handler at a fixed interval, either indefinitely through
 * start or up to a count through timesRepeat. The first tick is posted without delay. Each tick
 * runs the user Runnable, then increments a counter held by a wrapper Runnable and copies it into
 * the user Runnable. The counted variant stops itself and then notifies finish observers. stop
 * removes pending ticks and notifies stop observers.
 */
package com.torvirex.taximan.util;

import android.os.Handler;
import android.os.Looper;

public class RepeatableTaskOnUIThread {
    public static final String TAG = RepeatableTaskOnUIThread.class.getSimpleName();
    private Handler mTimerHandler;
    Runnable mRunnable;
    private Runnable mTimerRunnable;
    protected long mInterval;
    private long mUpToTimes;
    /**
     * Number of runs treated as already done; timesRepeat adds it to the tick count in its end
     * test.
     */
    private long mInitialState;
    private Observable mOnFinishedObservable;
    private Observable mOnStoppedObservable;

    public RepeatableTaskOnUIThread(long interval, Runnable r) {
        mTimerHandler = new Handler(Looper.getMainLooper());
        mUpToTimes = 0;
        mInitialState = 0;
        mOnFinishedObservable = new Observable();
        mOnStoppedObservable = new Observable();

        mInterval = interval;
        mRunnable = r;
    }

    public RepeatableTaskOnUIThread(long interval, Runnable r, long initialState) {
        this(interval, r);
        mInitialState = initialState;
    }

    public Observable getOnFinishedObservable() {
        return mOnFinishedObservable;
    }

    public Observable getOnStoppedObservable() {
        return mOnStoppedObservable;
    }

    public boolean isFinished() {
        // Uses only the user Runnable's count, without mInitialState.
        return mRunnable.getTimesRun() >= mUpToTimes;
    }

    public void timesRepeat(final long upToTimes) {
        mUpToTimes = upToTimes;
        mTimerRunnable = new Runnable() {
            public void run() {
                mRunnable.run();
                // mTimesRun here is the wrapper's own counter, starting at zero for each new
                // wrapper, and it overwrites the user Runnable's count.
                mRunnable.setTimesRun(++mTimesRun);
                // With initialState 3 and upToTimes 5, the task runs twice: after the second tick,
                // 2 + 3 >= 5.
                if(mTimesRun + mInitialState >= upToTimes) {
                    // stop notifies the stopped observers before the finished observers are
                    // notified below.
                    stop();
                    mOnFinishedObservable.setChanged();
                    mOnFinishedObservable.notifyObservers();
                } else {
                    mTimerHandler.postDelayed(this, mInterval);
                }
            }
        };
        mTimerHandler.post(mTimerRunnable);
    }

    public void start() {
        mTimerRunnable = new Runnable() {
            public void run() {
                mRunnable.run();
                mRunnable.setTimesRun(++mTimesRun);
                mTimerHandler.postDelayed(this, mInterval);
            }
        };
        mTimerHandler.post(mTimerRunnable);
    }

    public Runnable getRunnable() {
        return mRunnable;
    }

    public void stop() {
        // java.util.Observable ignores notifyObservers unless setChanged was called, so this must
        // come first.
        mOnStoppedObservable.setChanged();
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mOnStoppedObservable.notifyObservers();
    }

    public static abstract class Runnable implements java.lang.Runnable {
        protected long mTimesRun = 0;

        public long getTimesRun() {
            return mTimesRun;
        }

        public void setTimesRun(long v) { mTimesRun = v; }

        public abstract void run();
    }

    /**
     * Makes setChanged public so the outer class can flag a change before notifying.
     */
    public static class Observable extends java.util.Observable {
        public void setChanged() {
            super.setChanged();
        }
    }
}
