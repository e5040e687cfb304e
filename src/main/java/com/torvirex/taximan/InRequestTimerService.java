/*
 * Runs a TimerService countdown with fixed settings and reports through local broadcasts: a
 * resolution of 1000, no initial delay, and fixed action names for the tick and finished
 * broadcasts. While onHandleIntent runs, the static isBusy flag is true, so other code can check
 * it through isBusy() without a service instance. A receiver for the finished broadcast is
 * registered for each intent and unregistered again in onDestroy.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InRequestTimerService extends TimerService {
    /**
     * Reset to false only when super.onHandleIntent returns normally; if it throws, the flag stays
     * true.
     */
    private static boolean isBusy = false;

    private BroadcastReceiver mFinishedBroadcastReceiver;

    public InRequestTimerService() {
        super("InRequestTimerService");
    }

    public static boolean isBusy() {
        return isBusy;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        isBusy = true;

        // These extras are written into the incoming intent before the superclass reads it,
        // replacing any values the caller set under the same keys.
        intent.putExtra("resolution", 1000L);
        intent.putExtra("initialDelay", 0L);
        intent.putExtra("tickBroadcastIntentName", "com.torvirex.taximan.intent.InRequestTimerTick");
        intent.putExtra("finishedBroadcastIntentName", "com.torvirex.taximan.intent.InRequestTimerFinished");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // A new receiver replaces the field on every intent; the previous one is unregistered first,
        // so onDestroy unregisters the one registered last.
        if (mFinishedBroadcastReceiver != null) lbm.unregisterReceiver(mFinishedBroadcastReceiver);
        mFinishedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        lbm.registerReceiver(mFinishedBroadcastReceiver, new IntentFilter("com.torvirex.taximan.intent.InRequestTimerFinished"));

        super.onHandleIntent(intent);

        isBusy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        try {
            // Any failure to unregister is only printed, so onDestroy still finishes.
            lbm.unregisterReceiver(mFinishedBroadcastReceiver);
        } catch (Exception e) {e.printStackTrace();}
    }
}
