/*
 * Marked deprecated. On a new-order broadcast it starts OrderInitialActivity in a fresh task,
 * carrying over the eight order fields from the incoming intent as string extras.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

@Deprecated
public class NewOrderBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NewOrderRcvr";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "respond to new order broadcast");

        Intent nextActivityIntent = new Intent(context, OrderInitialActivity.class);

        // A receiver's context is not an activity, so NEW_TASK is needed to start one. Combined
        // with CLEAR_TASK, any existing task is cleared and the order screen becomes its only
        // activity.
        nextActivityIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK|
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // Each field is copied as a string; a field missing from the broadcast is passed on as a
        // null extra.
        nextActivityIntent.putExtra("userId", intent.getStringExtra("userId"));
        nextActivityIntent.putExtra("orderId", intent.getStringExtra("orderId"));
        nextActivityIntent.putExtra("fromAddress", intent.getStringExtra("fromAddress"));
        nextActivityIntent.putExtra("toAddress", intent.getStringExtra("toAddress"));
        nextActivityIntent.putExtra("fromLat", intent.getStringExtra("fromLat"));
        nextActivityIntent.putExtra("fromLon", intent.getStringExtra("fromLon"));
        nextActivityIntent.putExtra("toLat", intent.getStringExtra("toLat"));
        nextActivityIntent.putExtra("toLon", intent.getStringExtra("toLon"));

        context.startActivity(nextActivityIntent);
    }
}
