/*
 * Tells the driver an order was cancelled, using the orderId extra, and offers a home button that
 * restarts the task at DashboardActivity, while back presses are ignored.
 */
package com.torvirex.taximan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

public class OrderCancelledActivity extends BaseAppCompatActivity {


    private OrderInRequestActivity.MessagesButtonDelegate mMsgBtnDelegate = new OrderInRequestActivity.MessagesButtonDelegate(this);

    @Override
    public void onStart(){
        super.onStart();
        // On every start, the application's active context is pointed back at the Application
        // object rather than at this activity.
        Application.getInstance().setActiveContext(Application.getInstance());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancelled);

        final Bundle extras = getIntent().getExtras();
        // A missing orderId becomes "", so the text then shows only the prefix and the
        // cancellation phrase.
        final String orderId = extras != null ? extras.getString("orderId", "") : "";

        final TextView txtOrderId = (TextView)findViewById(R.id.txtOrderNum);
        final String cancelledByClient = " "+ Application.getInstance().getResources().getString(R.string.was_cancelled);
        // Example: orderId "123" is shown as request_number1 + " 123" + " " + was_cancelled.
        final StringBuilder sb = new StringBuilder(Application.getInstance().getResources().getString(R.string.request_number1)).append(" ").append(orderId).append(cancelledByClient);

        txtOrderId.setText(sb.toString());

        if (extras != null) {
            extras.getBoolean("isCancelledByClient", false);
        }

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent nextActivityIntent = new Intent(
                        OrderCancelledActivity.this,
                        DashboardActivity.class);

                // These flags clear the current task so DashboardActivity becomes the root of the
                // fresh task.
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextActivityIntent);
                // Finishing waits until the post-resume observable notifies, not right after
                // startActivity.
                getOnPostResumeObservable().addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        finish();
                    }
                });

            }
        });
    }
    @Override
    public void onBackPressed () {
        // Back navigation is disabled on this screen
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The same messages delegate as the order screens populates the menu.
        mMsgBtnDelegate.onCreateOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
