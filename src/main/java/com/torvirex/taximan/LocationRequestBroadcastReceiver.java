/*
 * An empty, deprecated broadcast receiver whose onReceive ignores every intent.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class LocationRequestBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LocationRequestBR";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
