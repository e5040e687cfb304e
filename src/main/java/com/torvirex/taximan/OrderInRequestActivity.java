/*
 * Shows an order at its in-request stage: its number and addresses, a countdown to the expected
 * arrival, and controls to report arrival, cancel, open a dialog, call, plot or route to the
 * pickup point. onCreate computes the remaining seconds from the local orders table and starts
 * InRequestTimerService with them. While the activity is resumed, the service's tick broadcasts
 * update the countdown. A background thread loads the Order model, publishes its phone and
 * cancel-button visibility through the activity-scoped ViewModel, and registers five state
 * watchers whose callbacks move to another screen when the order's status or driver changes. The
 * arrive and cancel buttons take the last known location and commit a status change through
 * DbCommitTask, and onDestroy stops the service, stores the remaining seconds and cancels every
 * watcher held in StateWatchers.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.db.data.models.LatLng;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.torvirex.taximan.plot.PlotActivity;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;

import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

public class OrderInRequestActivity extends BaseAppCompatActivity {
    /**
     * Log tag used by onDestroy and by the DbCommitTask result callbacks of the arrive and cancel
     * buttons.
     */
    public static final String TAG = OrderInRequestActivity.class.getSimpleName();

    /**
     * Remaining seconds to the expected arrival. Set in onCreate from the orders row, passed to
     * InRequestTimerService as its timeout, lowered by one on each tick that is received, and
     * written to the row's seconds_arrive column in onDestroy. Stays 0 when no row matches the
     * order id, and can go negative once the expected time has passed.
     */
    private long mSecondsToArrive = 0;

    /**
     * Built in onCreate and registered only between onResume and onPause, so it has to exist
     * before the first onResume runs.
     */
    private BroadcastReceiver mTimerTickReceiver;
    private BroadcastReceiver mCancelledBroadcastReceiver;
    private BroadcastReceiver mCancelFromUIReceiver;
    /**
     * Holds every future returned by order.onAttained, so onDestroy and any watcher callback can
     * stop all the watchers with one call.
     */
    private final StateWatchers mStateAttainedFutures = new StateWatchers();
    /**
     * Builds the action-bar items. It is created together with the activity so it can reach its
     * menu inflater, its fragment manager and its ViewModel.
     */
    private MessagesButtonDelegate mMsgBtnDelegate = new MessagesButtonDelegate(this);
    /**
     * Wall-clock start time. It is carried across recreation through onSaveInstanceState and set
     * to the current time only when no saved value exists.
     */
    private long mTimerStart;

    /**
     * Fills the options menu with the messages, plot and phone action views and wires each one to
     * the activity-scoped ViewModel. It keeps a reference to the activity, so it lives exactly as
     * long as the activity that owns it.
     */
    static class MessagesButtonDelegate {
        BaseAppCompatActivity mActivity;

        public MessagesButtonDelegate(BaseAppCompatActivity activity) {
            mActivity = activity;
        }

        /**
         * Each of the three blocks below looks up one item by id, replaces its view with a custom
         * action layout and attaches listeners. This means the inflated menu resource must contain
         * all three item ids.
         */
        public void onCreateOptionsMenu(Menu menu) {
            int mrid = R.menu.menu_messages_inner_plot;
            this.mActivity.getMenuInflater().inflate(mrid, menu);

            // Declared outside the first block so that the phone block further down observes the
            // same ViewModel instance.
            final ViewModel viewModel;
            {
                final MenuItem item = menu.findItem(R.id.menu_actionbar_messages);
                item.setActionView(R.layout.actionbar_messages);
                final TextView tv = (TextView) item.getActionView().findViewById(R.id.txtNumMessages);
                final ImageView ivIcon = (ImageView) item.getActionView().findViewById(R.id.messagesIcon);
                // ViewModelProviders returns the instance it already holds for this activity and
                // class, so this is the same ViewModel that onCreate uses. That is why a phone
                // posted from the background thread reaches the observer below. The factory is
                // only used when no instance exists yet.
                viewModel = ViewModelProviders
                        .of(mActivity,
                                ViewModelProvider.Factory.newFromActivity(this.mActivity)
                        )
                        .get(ViewModel.class);
                item.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog opens only when there are unread messages. With a count of
                        // zero, a tap does nothing.
                        if (viewModel.getNumUnreadMessages().getValue() > 0) {
                            NewInboundMessagesDialogFragment newInboundMessagesDialogFragment = new NewInboundMessagesDialogFragment();
                            newInboundMessagesDialogFragment.show(mActivity.getSupportFragmentManager(), "newmessagesdialog");
                        }
                    }
                });
                // The observer is bound to the activity's lifecycle, so badge updates stop when
                // the activity is destroyed.
                viewModel.getNumUnreadMessages().observe(
                        this.mActivity,
                        new Observer<Integer>() {
                            @Override
                            public void onChanged(@Nullable Integer t) {
                                // A null count means no value has been set yet, and the badge is
                                // left as it is.
                                if (t != null) {
                                    // Example: 3 unread messages show the badge with the text "3"
                                    // and the red icon. 0 clears and hides the badge and switches
                                    // to the grey icon.
                                    if (t > 0) {
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText("" + t);
                                        ivIcon.setImageResource(R.drawable.ic_mail_outline_red_24dp);
                                    } else {
                                        tv.setText("");
                                        tv.setVisibility(View.GONE);
                                        ivIcon.setImageResource(R.drawable.ic_mail_outline_grey_24dp);
                                    }
                                }
                            }
                        }
                );
            }

            {
                // The plot item always gets the same icon and a fixed click target, and it does
                // not depend on ViewModel state.
                MenuItem item = menu.findItem(R.id.menu_actionbar_plot);
                item.setActionView(R.layout.actionbar_plot);
                ImageView ivIcon = (ImageView) item.getActionView().findViewById(R.id.plotIcon);
                ivIcon.setImageResource(R.mipmap.ic_folder);
                item.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // PlotActivity is started on top of this screen, and this activity is not
                        // finished.
                        Intent i = new Intent(mActivity, PlotActivity.class);
                        mActivity.startActivity(i);
                    }
                });
            }

            {
                // The item is final because the observer below installs its click listener later,
                // from inside the callback.
                final MenuItem item = menu.findItem(R.id.menu_actionbar_phone);
                item.setActionView(R.layout.actionbar_phone);
                ImageView ivIcon = (ImageView) item.getActionView().findViewById(R.id.phoneIcon);
                ivIcon.setImageResource(R.drawable.ic_local_phone_grey_24dp);

                // The tap listener is installed only once a non-null phone arrives. Until the
                // background load posts one, the phone action view has no click handler. Each
                // later value replaces the listener with one that dials the new number.
                viewModel.phone.observe(
                    mActivity,
                    new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable final String s) {
                            if (s != null) {
                                item.getActionView().setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in instead of placing the call, so no call
                                            // permission is needed.
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            // Example: a phone value of 0123 gives the URI
                                            // tel:0123.
                                            callIntent.setData(Uri.parse("tel:" + s));
                                            mActivity.startActivity(callIntent);
                                        }
                                    }
                                );
                            }
                        }
                    }
                );
            }



        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delegate adds its action items to the menu before the base class handles it.
        this.mMsgBtnDelegate.onCreateOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Only broadcasts whose action matches this string exactly reach the tick receiver.
        // Registering here pairs with the unregister call in onPause.
        LocalBroadcastManager.getInstance(OrderInRequestActivity.this).registerReceiver((mTimerTickReceiver), new IntentFilter("com.torvirex.taximan.intent.InRequestTimerTick"));
    }

    @Override
    public void onPause () {
        super.onPause();

        // After this call, ticks are not delivered while the activity is paused. The countdown
        // text changes again with the first tick after the activity resumes, and mSecondsToArrive
        // is not lowered for the ticks it did not receive.
        LocalBroadcastManager.getInstance(OrderInRequestActivity.this).unregisterReceiver(mTimerTickReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the service ends the tick broadcasts for this order.
        stopService(new Intent(OrderInRequestActivity.this, InRequestTimerService.class));
        // The order id from the launching intent selects the row to update, through its remote_id
        // column.
        String[] whereArgs = {getIntent().getExtras().getString("orderId")};
        DB dbHelper = Application.getInstance().getDB();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The single update runs inside a transaction, and the transaction is always marked
        // successful and then ended.
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("seconds_arrive", mSecondsToArrive);

        // Only the seconds_arrive column is changed, and it is set on every row whose remote_id
        // equals the order id.
        long rows = db.update(
                "orders",
                values,
                "remote_id=?",
                whereArgs
        );

        // Any row count other than one is only logged. That is zero when the order is not stored
        // locally, or more than one if several rows share the remote id. The transaction still
        // commits.
        if (! (rows == 1) ) {
            Log.d(TAG, "Failed to update order status to STATUS_REQUEST_GOING_TO_ADDRESS");
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Cancelling here keeps watcher callbacks from opening new screens after the activity is
        // gone. StateWatchers remembers the cancellation, so a watcher the background thread
        // registers after this point is cancelled as soon as it is added.
        mStateAttainedFutures.cancelAll();
    }

    /**
     * Sets up the views, then the countdown receiver, then the ViewModel observers, then the
     * background order load, then the button handlers, and finally computes the remaining time and
     * starts the timer service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_request);

        final Button btnArrived = (Button) findViewById(R.id.btnArrived);
        final Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // The launching intent must carry extras. They supply orderId, fromAddress, toAddress,
        // fromLat, fromLon, toLat and toLon, and the two addresses and the coordinates are
        // forwarded unchanged to OrderAtAddressActivity.
        final Bundle extras = getIntent().getExtras();
        getSharedPreferences(getPackageName() + "_prefs", Context.MODE_PRIVATE);

        // orderId is used as the remote_id key in every database lookup below and in the commit
        // path.
        final String orderId = extras.getString("orderId");

        setTitle(getResources().getString(R.string.request_in_process));
        TextView txtOrderNum = ((TextView) findViewById(R.id.txtOrderNum));
        // The label shows the string resource followed directly by the raw order id.
        txtOrderNum.setText(getResources().getString(R.string.request_number1) + extras.getString("orderId"));

        TextView txtToAddress = (TextView) findViewById(R.id.txtToAddress);
        txtToAddress.setText(extras.getString("toAddress"));

        TextView txtFromAddress = (TextView) findViewById(R.id.txtFromAddress);
        txtFromAddress.setText(extras.getString("fromAddress"));

        final TextView txtMinutesToArrive = (TextView) findViewById(R.id.minutes_to_arrive);
        final TextView txtMinutesRemaining = (TextView) findViewById(R.id.minutes_remaining);

        // On recreation, the saved start time is kept. On a first start, the current wall-clock
        // time is used.
        mTimerStart = savedInstanceState != null && savedInstanceState.containsKey("mTimerStart") ?
                savedInstanceState.getLong("mTimerStart") : System.currentTimeMillis();
        mTimerTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // val is the remaining seconds carried by the service's broadcast. When the extra
                // is missing, the default -22222 is at or below zero, so the expiry text is shown
                // instead.
                long val = intent.getLongExtra("val", -22222);
                // Example: val = 125 gives 125 / 60 = 2, formatted "02", and 125 % 60 = 5,
                // formatted "05". val = 3725 gives "62" and "05", because minutes are not split
                // into hours.
                String mins = String.format("%02d", new Long(val / 60));
                String secs = String.format("%02d", new Long(val % 60));
                txtMinutesRemaining
                    .setText(
                        Application.getInstance().getResources().getString(R.string.time_remaining) +
                            ": " + mins + " " +
                            getResources().getString(R.string.mins) + " " +
                            secs + " " +
                            getResources().getString(R.string.secs)
                    )
                ;
                // This decrement happens once per received tick, whatever val says. The field
                // therefore tracks the service only while every tick is delivered.
                mSecondsToArrive -= 1;
                // At zero or below, the formatted text is replaced by the expiry message in red.
                // Java's remainder keeps the sign, so for val = -5 the formatted text would have
                // read "00" minutes and "-5" seconds before being replaced.
                if (val <= 0) {
                    txtMinutesRemaining.setTextColor(Color.RED);
                    txtMinutesRemaining.setText(getResources().getString(R.string.arrival_time_expired));
                }
            }
        };

        // This is the same activity-scoped instance the menu delegate gets, so values posted by
        // the background thread reach both.
        final ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
        viewModel
        .cancelButtonVisible
        .observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean cbv) {
                // Only an explicit true shows the button. Null or false hides it, and until the
                // background thread posts a value, the layout's default visibility is kept.
                if (cbv != null && cbv) {
                    btnCancel.setVisibility(View.VISIBLE);
                } else {
                    btnCancel.setVisibility(View.GONE);
                }
            }
        });

        // Captures the activity under a name that the nested anonymous classes can use, because
        // inside them this refers to the anonymous object.
        final OrderInRequestActivity mThis = this;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The database is read off the main thread. For that reason every UI change from
                // here goes through LiveData.postValue, runOnUiThread or a post-resume observer.
                Database database = Application.getInstance().getDatabase();
                try {
                    // Every watcher registered below observes this one Order instance, found by
                    // its remote_id.
                    Order order = database.findOrInstantiate(Order.class, new QueryCriteria().add("remote_id", orderId));
                    // The phone is posted only when present. Without it, the phone action item
                    // never gets a click handler.
                    if (order.getString("phone") != null) {
                        viewModel.phone.postValue(order.getString("phone"));
                    }

                    // The build-time constant turns the time-limited cancel button on or off. A
                    // value of zero or less keeps it hidden for every order.
                    boolean bCancelBtnSupported = BuildConfig.INRQ_CANCEL_BUTTON_VISIBLE_TIMEOUT > 0;

                    // the cancel button stays visible only for a limited time after the order was accepted
                    try {
                        // The button can show only when the feature is on and the status is
                        // exactly 3. Any other status, a null status or a disabled feature hides
                        // it.
                        Integer status = order.getInteger("status");
                        if (
                                ! bCancelBtnSupported ||
                                        status == null ||
                                        status != 3
                        ) {
                            viewModel.cancelButtonVisible.postValue(false);
                        } else {
                            Long tsLocal = order.getLong("ts_local");
                            if (tsLocal != null && tsLocal > 0) {
                                // ts_local is compared against elapsedRealtime, which counts
                                // milliseconds since boot. The stored value has to be on that same
                                // clock for the difference to measure elapsed time.
                                long tsCurrent = SystemClock.elapsedRealtime();
                                long tsDiff = tsCurrent - tsLocal;

                                // The timeout from settings is used as milliseconds, both in the
                                // comparison below and in the scheduled hide.
                                int aMinute = SettingsRegistry.Companion
                                        .on(Application.getInstance())
                                        .getInRqCancelBtnVisibleTimeout()
                                ;
                                // Example: with a timeout of 60000 and tsDiff = 20000, after =
                                // 40000. The button is shown now and hidden 40000 ms later. With
                                // tsDiff = 70000, it is hidden at once.
                                long after = aMinute - tsDiff;

                                if (tsDiff > aMinute) {
                                    viewModel.cancelButtonVisible.postValue(false);
                                } else {
                                    viewModel.cancelButtonVisible.postValue(true);

                                    if (after > 0) {
                                        // The hide is scheduled on the app's scheduled executor.
                                        // postValue can be called from that thread, and the
                                        // observer applies the change on the main thread.
                                        Application.getInstance().getSTPExecutor().schedule(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        viewModel.cancelButtonVisible.postValue(false);
                                                    }
                                                },
                                                after, TimeUnit.MILLISECONDS
                                        );
                                    }
                                }
                            } else {
                                // A missing or non-positive timestamp gives no reference point, so
                                // the button is hidden.
                                viewModel.cancelButtonVisible.postValue(false);
                            }
                        }
                    } catch (Model.NoSuchAttributeException e) { e.printStackTrace(); }

                    // minutes_arrive is read here on the background thread, and only the resulting
                    // string is passed to the UI thread to set the label.
                    final String minutesArrive = order.getString("minutes_arrive");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtMinutesToArrive
                                .setText(getResources().getString(R.string.minutes_to_arrive) + ": " + minutesArrive);
                        }
                    });

                    // First watcher: fires when status equals 4, and then hands the order over to
                    // OrderAtAddressActivity.
                    mStateAttainedFutures.add(
                            order.onAttained(
                                    new Model.AttrStateQuery("status", 4),
                                    new Model.OnAttainedCallback() {
                                        @Override
                                        public void attained(Model.StateQuery state, Model model) {
                                            // Orders that isMine rejects are ignored. That watcher
                                            // is not cancelled in that case, so it can still fire
                                            // on a later state change.
                                            if (!Application.getInstance().isMine(order)) return;

                                            // The next screen gets the same addresses, id and
                                            // coordinates that this screen received.
                                            Intent naInt = new Intent(OrderInRequestActivity.this, OrderAtAddressActivity.class);
                                            naInt.putExtra("fromAddress", extras.getString("fromAddress"));
                                            naInt.putExtra("toAddress", extras.getString("toAddress"));
                                            naInt.putExtra("orderId", extras.getString("orderId"));
                                            naInt.putExtra("fromLat", extras.getString("fromLat"));
                                            naInt.putExtra("fromLon", extras.getString("fromLon"));
                                            naInt.putExtra("toLat", extras.getString("toLat"));
                                            naInt.putExtra("toLon", extras.getString("toLon"));
                                            try {
                                                // The next activity starts at once. This activity
                                                // finishes only when its post-resume observable next
                                                // notifies its observers.
                                                startActivity(naInt);
                                                getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                                    @Override
                                                    public void update(Observable observable, Object data) {
                                                        finish();
                                                    }
                                                });
                                            } catch (Throwable t) {
                                                // A failure to start the next screen is only
                                                // printed, and the watchers are still cancelled on
                                                // the next line.
                                                t.printStackTrace();
                                            }
                                            // Once the hand-over has begun, all watchers are
                                            // cancelled, including those for status 6, 7 or 15, so
                                            // only one transition can start from here.
                                            mStateAttainedFutures.cancelAll();
                                        }

                                        @Override
                                        public void interrupted(Model.StateQuery state, Model model) {

                                        }
                                    }
                            )
                    );

                    // Second watcher: fires when the status equals 6.
                    mStateAttainedFutures.add(
                            order.onAttained(
                                    new Model.CbStateQuery() {
                                        @Override
                                        public boolean isAttained(Model tgt) {
                                            Integer status = null;
                                            try {
                                                status = tgt.getInteger("status");
                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                                return false;
                                            }
                                            // A null status, a missing attribute or any value
                                            // other than 6 keeps this watcher waiting.
                                            if (status == null) return false;
                                            return status.equals(6)?
                                                    true:
                                                    false;
                                        }
                                    },
                                    new Model.OnAttainedCallback() {
                                        @Override
                                        public void attained(Model.StateQuery state, Model model) {
                                            // Navigation is deferred to the next post-resume
                                            // notification instead of starting from the watcher
                                            // callback directly.
                                            mThis.getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                                @Override
                                                public void update(Observable observable, Object o) {
                                                    Intent nextActivityIntent = new Intent(mThis, OrderDistributedToNextDriverActivity.class);
                                                    // The flag and the order's remote id tell the next
                                                    // screen how this order ended.
                                                    nextActivityIntent.putExtra("isFinishedByDispatcher", true);
                                                    try {
                                                        nextActivityIntent.putExtra("orderId", order.getString("remote_id"));
                                                    } catch (Model.NoSuchAttributeException e) {
                                                        e.printStackTrace();
                                                    }
                                                    startActivity(nextActivityIntent);
                                                    finish();
                                                    // In this branch, unlike the others, the remaining
                                                    // watchers are cancelled only inside the deferred
                                                    // observer, so they stay active until it runs.
                                                    mStateAttainedFutures.cancelAll();
                                                }
                                            });
                                        }

                                        @Override
                                        public void interrupted(Model.StateQuery state, Model model) {

                                        }
                                    }
                            )
                    );

                    // Third watcher: fires when the order's driver is 0 and its status is set to
                    // something other than 6, 7 or 15.
                    mStateAttainedFutures.add(
                            order.onAttained(
                                    new Model.CbStateQuery() {
                                        @Override
                                        public boolean isAttained(Model tgt) {
                                            try {
                                                Integer status = tgt.getInteger("status");
                                                Long driver = tgt.getLong("driver");
                                                // Example: driver 0 with status 3 returns true.
                                                // Driver 0 with status 7 returns false and is left
                                                // to the fourth watcher. A null driver or any
                                                // non-zero driver returns false.
                                                if (driver != null && driver.equals(0L)) {
                                                    if (
                                                            status != null &&
                                                                    ! status.equals(7) &&
                                                                    ! status.equals(15) &&
                                                                    ! status.equals(6)
                                                            ) {
                                                        return true;
                                                    }
                                                    return false;
                                                }
                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }
                                    },
                                    new Model.OnAttainedCallback() {
                                        @Override
                                        public void attained(Model.StateQuery state, Model model) {
                                            mThis.getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                                @Override
                                                public void update(Observable observable, Object o) {
                                                    Intent nextActivityIntent = new Intent(mThis, DashboardActivity.class);
                                                    // The flags are given as one combined integer. The
                                                    // fifth watcher uses the same value for its return
                                                    // to the dashboard.
                                                    nextActivityIntent.addFlags(872448000);
                                                    startActivity(nextActivityIntent);
                                                    finish();
                                                }
                                            });

                                            // All watchers are cancelled right away, while the
                                            // navigation itself waits for the post-resume
                                            // notification.
                                            mStateAttainedFutures.cancelAll();
                                        }

                                        @Override
                                        public void interrupted(Model.StateQuery state, Model model) {

                                        }
                                    }
                            )
                    );

                    // Fourth watcher: fires when the status equals 7 or when it equals 15, because
                    // the OR predicate matches if either query matches.
                    mStateAttainedFutures.add(
                            order.onAttained(
                                    new Model.CompositeStateQuery(
                                        Model.CompositeStateQuery.Predicate.OR,
                                        new Model.AttrStateQuery("status", 7),
                                        new Model.AttrStateQuery("status", 15)
                                    ),
                                    new Model.OnAttainedCallback() {
                                        @Override
                                        public void attained(Model.StateQuery state, Model model) {
                                            mThis.getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                                @Override
                                                public void update(Observable observable, Object o) {
                                                    // The cancelled-order screen receives the order's
                                                    // remote id. If that attribute is missing, the
                                                    // intent is sent without it.
                                                    Intent nextActivityIntent = new Intent(mThis, OrderCancelledActivity.class);
                                                    try {
                                                        nextActivityIntent.putExtra("orderId", order.getString("remote_id"));
                                                    } catch (Model.NoSuchAttributeException e) {
                                                        e.printStackTrace();
                                                    }
                                                    startActivity(nextActivityIntent);
                                                    finish();
                                                }
                                            });

                                            // Cancelling here, before the deferred navigation
                                            // runs, keeps the dashboard watchers from also firing
                                            // for the same change.
                                            mStateAttainedFutures.cancelAll();
                                        }

                                        @Override
                                        public void interrupted(Model.StateQuery state, Model model) {

                                        }
                                    }
                            )
                    );

                    // Fifth watcher: fires for any order that isMine does not accept, or for an
                    // accepted order whose status is none of the ones this screen expects.
                    mStateAttainedFutures.add(
                            order.onAttained(
                                    new Model.CbStateQuery() {
                                        @Override
                                        public boolean isAttained(Model tgt) {
                                            try {
                                                // The raw value is cast to Integer. tgt is also cast
                                                // to Order, so this query works only on Order
                                                // models, as it is used here.
                                                Integer status = (Integer) tgt.get("status");

                                                boolean isMine = Application.getInstance().isMine((Order) tgt);

                                                // For an order that isMine accepts, statuses 3, 4, 6
                                                // and 7 and a null status return false. Example:
                                                // status 5 returns true and leads to the dashboard,
                                                // while status 4 returns false and is left to the
                                                // first watcher. For an order isMine rejects, the
                                                // status is not checked, and the result is true.
                                                if (isMine) {
                                                    if (status == null) return false;
                                                    if (
                                                            status.equals(7) ||
                                                                    status.equals(4) || status.equals(6)
                                                    ) {
                                                        return false;
                                                    }

                                                    if (
                                                        status.equals(3)
                                                    ) {
                                                        return false;
                                                    }
                                                }

                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                                return false;
                                            }
                                            return true;
                                        }
                                    },
                                    new Model.OnAttainedCallback() {
                                        @Override
                                        public void attained(Model.StateQuery state, Model model) {
                                            // Like the other transitions, the return to the
                                            // dashboard waits for the post-resume notification and
                                            // then finishes this activity.
                                            mThis.getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                                @Override
                                                public void update(Observable observable, Object o) {
                                                    Intent nextActivityIntent = new Intent(mThis, DashboardActivity.class);
                                                    nextActivityIntent.addFlags(872448000);
                                                    startActivity(nextActivityIntent);
                                                    finish();
                                                }
                                            });

                                            // Cancelling right away keeps later state changes from
                                            // queueing a second navigation.
                                            mStateAttainedFutures.cancelAll();
                                        }

                                        @Override
                                        public void interrupted(Model.StateQuery state, Model model) {

                                        }
                                    }
                            )
                    );


                } catch (Model.NoSuchAttributeException e) {
                    // A failure here skips every step after it. Watchers that are not yet
                    // registered stay absent, and the minutes-to-arrive label may stay unfilled.
                    // The exception is only printed.
                    e.printStackTrace();
                } catch (Database.Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();

        // Arrival is reported as a status change committed together with the current location.
        btnArrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location callback gets zero or more locations. The database lookup and
                // commit are moved onto the app's executor instead of running inside the callback.
                new FusedLastLocHelper(
                    mThis,
                    new FusedLastLocHelper.LocationCallbacks() {
                        @Override
                        public void onResult(final android.location.Location... location) {
                            Application.getInstance().getSTPExecutor().execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            String strLat = "";
                                            String strLon = "";
                                            // Without a usable first location, both coordinates
                                            // stay empty strings and are still sent.
                                            if (location.length > 0 && location[0] != null) {
                                                strLat = "" + location[0].getLatitude();
                                                strLon = "" + location[0].getLongitude();
                                            }

                                            // The LatLng model carries the coordinates as strings
                                            // and is handed to the commit task as its location.
                                            final LatLng latLng = new LatLng();
                                            try {
                                                latLng.set("lat", strLat);
                                                latLng.set("lng", strLon);
                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                            }

                                            Database database = Application.getInstance().getDatabase();
                                            try {
                                                QueryCriteria criteria = new QueryCriteria();
                                                // The order is looked up again when the button is
                                                // pressed, so the commit uses the stored state at
                                                // that moment.
                                                final Order order = database.findOrInstantiate(Order.class, criteria.add("remote_id", orderId));

                                                // Example: order id 42 gives the path
                                                // /order/42/statusv2.
                                                DbCommitTask tsk = new DbCommitTask(
                                                        OrderInRequestActivity.this,
                                                        "/order/" + orderId + "/statusv2",
                                                        2,
                                                        new DbCommitTask.Runnable() {
                                                            @Override
                                                            public boolean run() {
                                                                // Adding the order to its own task makes the change
                                                                // set below part of this commit.
                                                                DbCommitTask t = this.getTask();
                                                                try {
                                                                    t.add(order);

                                                                    // Only status 3 becomes 4. For any other status, the
                                                                    // order is added to the commit unchanged.
                                                                    if (
                                                                            order.has("status") &&
                                                                                    order.getInteger("status") == 3
                                                                            ) {
                                                                        order.set("status", 4);
                                                                    }

                                                                    // Returning true reports the changes as prepared. A
                                                                    // missing attribute returns false instead.
                                                                    return true;
                                                                } catch (Model.NoSuchAttributeException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                return false;
                                                            }
                                                        },
                                                        new DbCommitTask.Result() {
                                                            @Override
                                                            public void onChangesAccepted() {
                                                                Log.d(TAG, "d1");
                                                            }

                                                            @Override
                                                            public void onChangesRejected() {
                                                                Log.d(TAG, "d2");
                                                            }

                                                            @Override
                                                            public void onFailure() {
                                                                Log.d(TAG, "d3");
                                                                // The result callback may run off the main thread,
                                                                // so the toast is posted to the UI thread. It shows
                                                                // a fixed message for a long duration.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(
                                                                                OrderInRequestActivity.this,
                                                                                "В момента няма връзка със системата. Моля опитайте отново.",
                                                                                Toast.LENGTH_LONG
                                                                        ).show();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onFinally() {
                                                            }
                                                        },
                                                        latLng /* location */
                                                );
                                                // tryCommit starts the commit. The outcome arrives
                                                // only through the Result callbacks, and only a
                                                // failure is shown to the user.
                                                tsk.tryCommit();
                                            } catch (Database.Exception e) {
                                                e.printStackTrace();
                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                );
            }
        });

        // Cancelling follows the same path as arrival, with the same location handling and commit
        // target.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FusedLastLocHelper(
                    mThis,
                    new FusedLastLocHelper.LocationCallbacks() {
                        @Override
                        public void onResult(final android.location.Location... location) {
                            Application.getInstance().getSTPExecutor().execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            String strLat = "";
                                            String strLon = "";
                                            // Without a usable first location, both coordinates
                                            // stay empty strings.
                                            if (location.length > 0 && location[0] != null) {
                                                strLat = "" + location[0].getLatitude();
                                                strLon = "" + location[0].getLongitude();
                                            }
                                            final LatLng latLng = new LatLng();
                                            try {
                                                latLng.set("lat", strLat);
                                                latLng.set("lng", strLon);
                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                            }

                                            Database database = Application.getInstance().getDatabase();
                                            try {
                                                QueryCriteria criteria = new QueryCriteria();
                                                // The order is looked up again when the button is
                                                // pressed, by its remote id.
                                                final Order order = database.findOrInstantiate(Order.class, criteria.add("remote_id", orderId));

                                                DbCommitTask tsk = new DbCommitTask(
                                                        OrderInRequestActivity.this,
                                                        "/order/" + orderId + "/statusv2",
                                                        2,
                                                        new DbCommitTask.Runnable() {
                                                            @Override
                                                            public boolean run() {
                                                                DbCommitTask t = this.getTask();
                                                                try {
                                                                    t.add(order);
                                                                    // Unlike the arrival branch, status 9 is set
                                                                    // whatever the current status is.
                                                                    order.set("status", 9);
                                                                    return true;
                                                                } catch (Model.NoSuchAttributeException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                return false;
                                                            }
                                                        },
                                                        new DbCommitTask.Result() {
                                                            @Override
                                                            public void onChangesAccepted() {
                                                                Log.d(TAG, "d1");
                                                            }

                                                            @Override
                                                            public void onChangesRejected() {
                                                                Log.d(TAG, "d2");
                                                            }

                                                            @Override
                                                            public void onFailure() {
                                                                Log.d(TAG, "d3");
                                                                // The failure toast is posted to the UI thread, with
                                                                // the same fixed message as the arrival failure.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(
                                                                                OrderInRequestActivity.this,
                                                                                "В момента няма връзка със системата. Моля опитайте отново.",
                                                                                Toast.LENGTH_LONG
                                                                        ).show();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onFinally() {

                                                            }
                                                        },
                                                        latLng /* location */
                                                );
                                                // tryCommit starts the commit, and the outcome is
                                                // reported through the Result callbacks above.
                                                tsk.tryCommit();
                                            } catch (Database.Exception e) {
                                                e.printStackTrace();
                                            } catch (Model.NoSuchAttributeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                );
            }
        });

        // Opens CancelOrderDialogFragment for this order. The success callback does nothing, and a
        // failure shows the fixed long toast.
        findViewById(R.id.btnNewMsg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CancelOrderDialogFragment f = new CancelOrderDialogFragment();
                        Bundle args = new Bundle();
                        // The dialog receives the order id through its arguments bundle, read
                        // again from the launching intent.
                        args.putString("orderId", getIntent().getExtras().getString("orderId"));
                        f.setArguments(args);
                        f.setSuccessCallback(
                                new NewOutboundMessageDialogFragment.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }
                                }
                        );
                        f.setFailCallback(
                                new NewOutboundMessageDialogFragment.FailCallback() {
                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(
                                                OrderInRequestActivity.this,
                                                "В момента няма връзка със системата. Моля опитайте отново.",
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                        );
                        // The dialog is shown under the tag canceldialog.
                        f.show(getFragmentManager(), "canceldialog");
                    }
                }
        );

        // The route button opens a maps view from the current location to the order's
        // from-coordinates.
        final Button btnRoute = (Button) findViewById(R.id.btnRoute);
        btnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FusedLastLocHelper(
                    mThis,
                    new FusedLastLocHelper.LocationCallbacks() {
                        @Override
                        public void onResult(android.location.Location... location) {
                            String strLat = "";
                            String strLon = "";
                            // Without a usable first location, the start point is sent as empty
                            // coordinates.
                            if (location.length > 0 && location[0] != null) {
                                strLat = "" + location[0].getLatitude();
                                strLon = "" + location[0].getLongitude();
                            }

                            // Example: a location of 1.5, 2.5 with fromLat 3.5 and fromLon 4.5
                            // gives saddr=1.5,2.5&daddr=3.5,4.5. With no location, the URL has
                            // saddr=, instead.
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr=" + strLat + "," + strLon + "&daddr=" + extras.getString("fromLat") + "," + extras.getString("fromLon"))
                            );
                            startActivity(intent);
                        }
                    }
                );
            }
        });

        {
            // compute the seconds remaining from the order timestamp and the minutes to arrive
            DB dbHelper = Application.getInstance().getDB();
            // This runs on the main thread and reads the same orders table that onDestroy updates.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The query is parameterized and selects rows by remote_id. Only the first matching
            // row is used.
            Cursor c = db.rawQuery("SELECT o.* FROM " + "orders" + " AS o WHERE o.remote_id=?", new String[] { String.valueOf(orderId) });
            if (c != null && c.moveToFirst()) {
                long currentTs = System.currentTimeMillis();
                // ts is read in milliseconds and compared with the wall clock from
                // currentTimeMillis.
                long tsLocal = c.getLong(c.getColumnIndex("ts"));
                long diffMs = currentTs - tsLocal;
                // Example: minutes_arrive = 10 and a ts 90500 ms old gives 90500 / 1000 = 90
                // through integer division, so the result is 600 - 90 = 510 seconds. Older orders
                // give negative values.
                mSecondsToArrive = c.getInt(c.getColumnIndex("minutes_arrive")) * 60 - (diffMs / 1000);
            }
            // The cursor is closed whether or not a row was found.
            c.close();
        }

        Intent inRqTimerServiceIntent = new Intent(OrderInRequestActivity.this, InRequestTimerService.class);
        // The service gets the remaining seconds as its timeout, so this has to run after the
        // computation above.
        inRqTimerServiceIntent.putExtra("timeout", mSecondsToArrive /* sec */);
        // onDestroy stops the service that is started here.
        startService(inRqTimerServiceIntent);
    }

    /**
     * Futures of an order's state watchers, shared with OrderAtAddressActivity. Once cancelled,
     * a watcher added later is cancelled at once.
     */
    static class StateWatchers {
        /**
         * Every future added before cancellation. The list is kept after cancelAll, which cancels
         * each entry every time it runs.
         */
        private final ArrayList<Model.AttainedFuture> mFutures = new ArrayList<>();
        /**
         * Once set to true, the flag is never reset, so cancellation is permanent for this
         * instance.
         */
        private boolean mCancelled = false;

        /**
         * Synchronized with cancelAll. A future added by the background thread is therefore either
         * in the list before cancellation or cancelled on arrival, and never missed.
         */
        synchronized void add(Model.AttainedFuture future) {
            if (mCancelled) {
                future.cancel(true);
            } else {
                mFutures.add(future);
            }
        }

        /**
         * Called from onDestroy and from watcher callbacks. Each call cancels every stored future
         * with interruption allowed.
         */
        synchronized void cancelAll() {
            mCancelled = true;
            for (Model.AttainedFuture f: mFutures) {
                f.cancel(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Only the timer start is saved. The remaining seconds are recomputed from the database in
        // onCreate.
        outBundle.putLong("mTimerStart", mTimerStart);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action. Every other item goes to the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Activity-scoped state shared by onCreate and the menu delegate. It survives configuration
     * changes through the ViewModel framework.
     */
    public static class ViewModel
            extends BaseAppCompatActivity.ViewModel
    {
        /**
         * Set by the background order load with postValue. The menu delegate observes it to
         * install the dial action.
         */
        public MutableLiveData<String> phone = new MutableLiveData<>();

        /**
         * Written from the background load and from the executor's scheduled hide, and observed by
         * onCreate to show or hide the cancel button.
         */
        public MutableLiveData<Boolean> cancelButtonVisible = new MutableLiveData<>();
        public DialogFragment cancelDialog = null;

        public MutableLiveData<String> orderId = new MutableLiveData<>();
        public MutableLiveData<String> fromAddress = new MutableLiveData<>();
        public MutableLiveData<String> toAddress = new MutableLiveData<>();
        public MutableLiveData<Integer> minutesToArriveSelected = new MutableLiveData<>();
        public MutableLiveData<Long> timeToArriveRemaining = new MutableLiveData<>();

        /**
         * Adds nothing to the base initialization.
         */
        @Override
        public void initialize(Activity activity) {
            super.initialize(activity);
        }

        @Override
        public void onCleared() {

        }
    }
}
