/*
 * Receives broadcasts and only writes a fixed error-level log line; onReceive takes no other
 * action.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectivityChangeBroadcastReceiver extends android.content.BroadcastReceiver {
    private static final String TAG = "ConnectivityChange";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "Service Restart");
    }
}
