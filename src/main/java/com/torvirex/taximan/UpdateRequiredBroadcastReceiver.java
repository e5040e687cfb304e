/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is dropped.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateRequiredBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateRequiredBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
