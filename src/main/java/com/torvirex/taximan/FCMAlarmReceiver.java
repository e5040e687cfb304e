package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires every FCMALARMPERIOD (Application.setFCMHbAlarm): each firing counts one missed FCM heartbeat.
 */
public class FCMAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Application.getInstance().fcmMissedHB();
    }
}
