/*
 * Handles the new-message broadcast by only logging at error level. moveToFront brings to the
 * front the first running task whose base activity's package name contains the given id.
 */
package com.torvirex.taximan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NewMessageBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "responding to new msg broadcast");
    }

    protected boolean moveToFront(Context ctx, String id) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running task the platform will report.
        List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for(int i = 0; i < recentTasks.size(); i++)
        {
            // This is a substring match, so an id "abc" matches any package containing "abc". Only
            // the first match in list order is moved, taking the home screen along with it. The
            // method returns false when no task matches.
            if(recentTasks.get(i).baseActivity.getPackageName().indexOf(id) > -1){
                activityManager.moveTaskToFront(recentTasks.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                return true;
            }
        }

        // no matching task found
        return false;
    }
}
