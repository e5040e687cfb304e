/*
 * Shows the finished trip's start and end addresses from the launching intent and keeps the user
 * here until the trip is left explicitly. The home button or a UI cancel broadcast leads to a
 * fresh dashboard, and a cancel broadcast for this order leads to the cancelled-order screen. Each
 * path adds an observer to the post-resume observable and does its navigation and finish inside
 * it, not at once. Both receivers are registered in onResume and unregistered in onPause, so
 * broadcasts are handled only while the screen is in the foreground.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class CourseCompletedActivity extends BaseAppCompatActivity {
    static final String TAG = "CourseCompletedActivity";
    private BroadcastReceiver mCancelledReceiver;
    private BroadcastReceiver mCancelFromUIReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_completed);

        // The intent must carry extras; a missing address string appears as the text "null" after
        // the label, because Java string concatenation turns null into "null".
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txtFromAddress)).setText("От: "+extras.getString("fromAddress"));
        ((TextView) findViewById(R.id.txtToAddress)).setText("До: "+extras.getString("toAddress"));

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextActivityIntent = new Intent(CourseCompletedActivity.this, DashboardActivity.class);
                // These flags clear the existing task so the dashboard becomes its only activity.
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextActivityIntent);
                // finish runs only when the observable notifies this observer, not right after
                // startActivity.
                getOnPostResumeObservable().addObserver(
                        new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                finish();
                            }
                        }
                );
            }
        });
         mCancelledReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the extras captured in onCreate. equals returns false for a null argument,
                // so if this screen has no orderId, no cancel broadcast matches it.
                String orderId = extras.getString("orderId");
                String orderIdToCancel = intent.getStringExtra("orderId");
                if(orderIdToCancel.equals(orderId)) {
                    getOnPostResumeObservable().addObserver(
                            new Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    Intent nextActivityIntent = new Intent(CourseCompletedActivity.this, OrderCancelledActivity.class);
                                    nextActivityIntent.putExtra("orderId", extras.getString("orderId"));
                                    startActivity(nextActivityIntent);
                                    finish();
                                }
                            }
                    );
                }
                else {
                    Log.d(TAG, "Received a cancellation request for unkown order: "+orderId);
                }
            }
        };
        mCancelFromUIReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike the receiver above, this one checks no order id, so any UI cancel
                // broadcast sends the user back to the dashboard.
                getOnPostResumeObservable().addObserver(
                        new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                Intent nextActivityIntent = new Intent(CourseCompletedActivity.this, DashboardActivity.class);
                                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(nextActivityIntent);
                                finish();
                            }
                        }
                );
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receivers are registered only on API 26 and above, so older versions never receive
        // cancellations. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the
        // app.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(mCancelledReceiver, new IntentFilter("com.torvirex.taximan.intent.CancelOrder"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(mCancelFromUIReceiver, new IntentFilter("com.torvirex.taximan.intent.CancelOrderFromUI"), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was not
        // registered, such as below API 26. Each call has its own try, so a failure in the first
        // still lets the second run.
        try {

                unregisterReceiver(mCancelledReceiver);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mCancelFromUIReceiver);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is reported as handled but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
