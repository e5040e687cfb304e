/*
 * Abstract started-and-bound service that runs a countdown described by intent extras.
 * onStartCommand reads the timeout, resolution, initial delay and tick action, and broadcasts the
 * full timeout at once. It then schedules a fixed-rate TimerTask that locally broadcasts the
 * remaining units and, at expiry, cancels itself and may broadcast a finished action. Bound
 * clients reach the instance through LocalBinder.
 */
package com.torvirex.taximan;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract
class TimerBoundService extends Service {
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long mTimerLastRunTime = -1;
    private long mTimerStart;
    public static final String TAG = TimerBoundService.class.getSimpleName();

    /**
     * Gives in-process clients that bind to the service a direct reference to it.
     */
    public class LocalBinder extends Binder {
        TimerBoundService getService() {
            return TimerBoundService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    public TimerBoundService(String srvName) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_STICKY;
        }
        mTimer = new Timer();
        mTimerStart = System.currentTimeMillis();
        // A missing timeout yields -1, which means no countdown. A missing resolution defaults to
        // 1000 ms, and the initial delay defaults to 0.
        long timeoutMsec = intent.getLongExtra("timeout", -1);
        long resolutionMsec = intent.getLongExtra("resolution", 1000);
        long initialDelay = intent.getLongExtra("initialDelay", 0);
        String tickActionStr = intent.getStringExtra("tickBroadcastIntentName");

        if (timeoutMsec == -1) {
            return Service.START_STICKY;
        }

        final long resolution1 = resolutionMsec;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Elapsed time is counted in resolution units, and the timeout is compared in
                // those same units. Example: resolution 1000, timeout 10, 3500 ms after start
                // gives 3, so "val" is 7.
                long timeSinceStart = (System.currentTimeMillis() - mTimerStart)/resolution1;

                Intent iTick = new Intent(tickActionStr);
                iTick.putExtra("val", (timeoutMsec - timeSinceStart));
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(TimerBoundService.this);
                lbm.sendBroadcast(iTick);

                // Once the count reaches the timeout, the task and timer are cancelled so no
                // further ticks are sent.
                if (timeSinceStart >= timeoutMsec) {
                    mTimerTask.cancel();
                    mTimer.cancel();
                    if(intent.hasExtra("finishedBroadcastIntentName")) {
                        String finishedMsgStr = intent.getStringExtra("finishedBroadcastIntentName");
                        Intent iCxl = new Intent(finishedMsgStr);
                        lbm.sendBroadcast(iCxl);
                    }
                }
                mTimerLastRunTime = System.currentTimeMillis();
            }
        };

        // Sends the full timeout before the first scheduled run, which may be delayed by
        // initialDelay.
        Intent initialTickIntent = new Intent(tickActionStr);
        initialTickIntent.putExtra("val", timeoutMsec);

        // immediately send time left
        LocalBroadcastManager.getInstance(this).sendBroadcast(initialTickIntent);

        mTimer.scheduleAtFixedRate(mTimerTask, initialDelay, resolutionMsec);

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from cancelling, such as when no task was ever scheduled, are printed and
        // ignored.
        try {
            mTimer.cancel();
            mTimerTask.cancel();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
