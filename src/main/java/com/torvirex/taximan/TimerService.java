/*
 * Abstract IntentService that runs the same countdown as TimerBoundService for each intent, on the
 * IntentService worker thread. It broadcasts the initial timeout, then schedules a fixed-rate task
 * that broadcasts the remaining units and signals mMonitor at expiry. onHandleIntent waits on
 * mMonitor until then, so a queued intent is handled only after the current countdown finishes or
 * onDestroy notifies the monitor.
 */
package com.torvirex.taximan;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract
class TimerService extends IntentService {
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long mTimerLastRunTime = -1;
    private long mTimerStart;
    private Object mMonitor = new Object(); // not-null
    public static final String TAG = "TimerService";

    public TimerService(String srvName) {
        super(srvName);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        mTimer = new Timer();
        // A new monitor for each intent; the timer task and onDestroy use whichever monitor this
        // field holds at that moment.
        mMonitor = new Object();
        mTimerStart = System.currentTimeMillis();
        long timeoutMsec = intent.getLongExtra("timeout", -1);
        long resolutionMsec = intent.getLongExtra("resolution", 1000);
        long initialDelay = intent.getLongExtra("initialDelay", 0);
        String tickActionStr = intent.getStringExtra("tickBroadcastIntentName");

        // With no "timeout" extra the intent is ignored, and no task is scheduled or awaited.
        if (timeoutMsec == -1) {
            return;
        }

        final long resolution1 = resolutionMsec;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Counts whole resolution units since start. Example: resolution 500, timeout 6,
                // 1200 ms elapsed gives 2, so "val" is 4.
                long timeSinceStart = (System.currentTimeMillis() - mTimerStart)/resolution1;

                Intent iTick = new Intent(tickActionStr);
                iTick.putExtra("val", (timeoutMsec - timeSinceStart));
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(TimerService.this);
                lbm.sendBroadcast(iTick);

                // At expiry, cancels the task and timer, optionally sends the finished broadcast,
                // and wakes the worker thread.
                if (timeSinceStart >= timeoutMsec) {
                    mTimerTask.cancel();
                    mTimer.cancel();
                    if(intent.hasExtra("finishedBroadcastIntentName")) {
                        String finishedMsgStr = intent.getStringExtra("finishedBroadcastIntentName");
                        Intent iCxl = new Intent(finishedMsgStr);
                        lbm.sendBroadcast(iCxl);
                    }
                    synchronized (mMonitor) {
                        mMonitor.notify();
                    }
                }
                mTimerLastRunTime = System.currentTimeMillis();
            }
        };

        Intent initialTickIntent = new Intent(tickActionStr);
        initialTickIntent.putExtra("val", timeoutMsec);

        // immediately send time left
        LocalBroadcastManager.getInstance(this).sendBroadcast(initialTickIntent);

        try {
            synchronized (mMonitor) {
                // Scheduled while the monitor is held, so the task's notify at expiry cannot come
                // before this wait.
                mTimer.scheduleAtFixedRate(mTimerTask, initialDelay, resolutionMsec);
                // Blocks the worker thread, which keeps this intent's countdown running before the
                // service moves on to the next queued intent.
                mMonitor.wait();
            }
        }
        catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wakes a worker still waiting; cancel failures are printed and ignored.
        synchronized (mMonitor) {
            mMonitor.notify();
        }
        try {
            mTimer.cancel();
            mTimerTask.cancel();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
