/*
 * Shows one message screen that tells the driver what happened to an order. The "orderId" and
 * "isFinishedByDispatcher" intent extras choose the text. The Back key is swallowed, so the Home
 * button is the way out: it starts the dashboard as a fresh task and then finishes this screen.
 * The options menu is built through a shared messages-button delegate.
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

public class OrderDistributedToNextDriverActivity
        extends BaseAppCompatActivity
{

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, after the superclass call, so the application object becomes the
        // active context whenever this screen becomes visible.
        Application.getInstance().setActiveContext(Application.getInstance());
    }

    private OrderInRequestActivity.MessagesButtonDelegate mMsgBtnDelegate;

    public OrderDistributedToNextDriverActivity()
            {
                super();

                // The delegate is bound to this activity once per instance and is used only when
                // the options menu is built.
                mMsgBtnDelegate = new OrderInRequestActivity.MessagesButtonDelegate(this);
            }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_distributed_to_next_driver);

        Bundle extras = getIntent().getExtras();
        // With no extras the message view keeps its layout text; a missing orderId falls back to
        // an empty string in the message, and a missing flag selects the next-driver text.
        if (extras != null)
        {
            String orderId = extras.getString("orderId", "");
            boolean isFinishedByDispatcher = extras.getBoolean("isFinishedByDispatcher", false);
            if (isFinishedByDispatcher)
            {
                ((TextView) findViewById(R.id.txtMessage)).setText("Заявка № " + orderId + " беше приключена от диспечер.");
                getSupportActionBar().setTitle("");
            }
            else {
                ((TextView) findViewById(R.id.txtMessage)).setText("Заявка № " + orderId + " беше разпределена към следващ шофьор.");
                getSupportActionBar().setTitle("");
            }
        }

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent nextActivityIntent = new Intent(OrderDistributedToNextDriverActivity.this, DashboardActivity.class);
                // These flags clear the whole existing task, so the dashboard becomes the only
                // activity instead of stacking on top of this screen.
                nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(nextActivityIntent);


                // Finishing waits until the base class's post-resume observable notifies its
                // observers; each click registers one more observer.
                getOnPostResumeObservable().addObserver(new Observer()
                {
                    @Override
                    public void update(Observable observable, Object o)
                    {
                        finish();
                    }
                });

            }
        });
    }

    /**
     * The empty body consumes the Back key, so Back never closes this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mMsgBtnDelegate.onCreateOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is reported as handled without doing anything; every other item goes
        // to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
