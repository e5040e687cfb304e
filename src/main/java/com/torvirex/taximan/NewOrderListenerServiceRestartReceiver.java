/*
 * Deprecated receiver that, when it receives a broadcast, logs a restart message and reads the
 * LoggedIn flag from the app's private preferences, discarding the value and starting nothing.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

@Deprecated
public class NewOrderListenerServiceRestartReceiver extends BroadcastReceiver {
    private static final String TAG = "NewOrderListenerRestart";

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.e(TAG, "ZMQ: Service Restart");

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() +
                "_prefs", Context.MODE_PRIVATE);

        prefs.getBoolean("LoggedIn", false);
    }

}
