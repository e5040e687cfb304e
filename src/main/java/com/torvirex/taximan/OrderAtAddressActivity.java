/*
 * Shows an order whose driver has reached the pickup address, and lets the driver report the
 * client aboard or cancel the order. Each button reads the last known location and moves to the
 * shared STP executor. There it loads the local Order by remote_id and commits a status change
 * through DbCommitTask to "/order/<orderId>/statusv2", with the coordinates attached. Meanwhile a
 * plain thread loads the same Order, publishes the phone number and the cancel-button visibility
 * into the shared view model, and registers state watchers whose futures go into
 * mStateAttainedFutures. The first watcher that matches moves the driver to the next screen and
 * cancels all of them.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.torvirex.taximan.db.data.models.LatLng;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;

import java.util.Observable;
import java.util.concurrent.TimeUnit;

public class OrderAtAddressActivity extends BaseAppCompatActivity {

    static final String TAG = "OrderAtAddressActivity";

    /**
     * Futures of the state watchers that onCreate's background thread registers on the Order.
     * Every watcher callback cancels all entries, and so does onDestroy.
     */
    private final OrderInRequestActivity.StateWatchers mStateAttainedFutures = new OrderInRequestActivity.StateWatchers();
    /**
     * Delegate shared with OrderInRequestActivity; it fills the options menu in
     * onCreateOptionsMenu.
     */
    private OrderInRequestActivity.MessagesButtonDelegate mMsgBtnDelegate = new OrderInRequestActivity.MessagesButtonDelegate(this);

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Requests cancellation of every watcher still registered, so that later changes to the
        // order no longer reach callbacks that start activities from this destroyed instance.
        mStateAttainedFutures.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_address);

        getSharedPreferences(
                getPackageName()+"_prefs", Context.MODE_PRIVATE);

        final Bundle extras = getIntent().getExtras();
        // The order id from the launching intent keys every database lookup (remote_id) and the
        // commit path below. Extras must be present, because getExtras() is used without a null
        // check.
        final String orderId = extras.getString("orderId");
        final TextView txtOrderId = (TextView)findViewById(R.id.txtOrderNum);
        // Each label is a string resource prefix with the raw extra appended directly, with no
        // separator.
        txtOrderId.setText(getResources().getString(R.string.request_number1)+orderId);
        final TextView txtFrom = (TextView)findViewById(R.id.txtFromAddress);
        txtFrom.setText(getResources().getString(R.string.from)+extras.getString("fromAddress"));
        final TextView txtTo = (TextView)findViewById(R.id.txtToAddress);
        txtTo.setText(getResources().getString(R.string.to)+extras.getString("toAddress"));

        // Kept as a final local so the visibility observer further down can show or hide it.
        final Button btnCancel = (Button)findViewById(R.id.btnCancel);

        // The view model is OrderInRequestActivity.ViewModel, obtained through the app's own
        // factory. This screen uses its cancelButtonVisible and phone LiveData fields.
        final OrderInRequestActivity.ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(OrderInRequestActivity.ViewModel.class);


        // Client-in-taxi button. It fetches the last known location first, so the committed change
        // always carries a position, or empty strings when none is available.
        findViewById(R.id.btnClientInTaxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FusedLastLocHelper(OrderAtAddressActivity.this,
                        new FusedLastLocHelper.LocationCallbacks() {
                            @Override
                            public void onResult(final Location... location) {
                                // The location callback hands the database and commit work to the
                                // STP executor, so that work runs off the UI thread.
                                Application.getInstance().getSTPExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The coordinates stay empty strings when no fix is
                                        // available. Appending a double turns, for example,
                                        // latitude 42.5 into "42.5".
                                        String lat = "";
                                        String lon = "";

                                        // Guards against both an empty varargs array and a null
                                        // first element.
                                        if (location.length>0&&location[0]!=null) {

                                            lat += location[0].getLatitude();
                                            lon += location[0].getLongitude();
                                        }

                                        final LatLng ll = new LatLng();
                                        // A missing lat or lng attribute is only logged, and the
                                        // commit still goes ahead with whatever LatLng holds.
                                        try {
                                            ll.set("lat",lat);
                                            ll.set("lng",lon);
                                        } catch (Model.NoSuchAttributeException e) {
                                            e.printStackTrace();
                                        }

                                        Database db = Application.getInstance().getDatabase();
                                        try {

                                            QueryCriteria qc = new QueryCriteria();
                                            final Order o =
                                                    (Order) db.findOrInstantiate(Order.class,
                                                            qc.add("remote_id", orderId));

                                            // The task targets "/order/<orderId>/statusv2". The
                                            // Runnable stages the change, the Result receives the
                                            // outcome, and ll is passed along as the reported
                                            // position.
                                            final DbCommitTask tsk = new DbCommitTask(
                                                    OrderAtAddressActivity.this,
                                                    "/order/" + orderId + "/statusv2",
                                                    2,
                                                    new DbCommitTask.Runnable() {
                                                        @Override
                                                        public boolean run() {
                                                            DbCommitTask t = this.getTask();
                                                            try {
                                                                t.add(o);
                                                                if (o.has("status")&&o.getInteger("status").intValue()==4) {
                                                                    o.set("status", 5);
                                                                }
                                                            } catch (Model.NoSuchAttributeException e) {
                                                                e.printStackTrace();
                                                                return false;
                                                            }
                                                            return true;
                                                        }
                                                    },
                                                    new DbCommitTask.Result() {
                                                        @Override
                                                        public void onChangesAccepted() {
                                                            // Accepted and rejected outcomes are only logged,
                                                            // and this handler never navigates. Moving to the
                                                            // next screen is left to the status watchers
                                                            // registered at the end of onCreate.
                                                            Log.d(TAG, "d1");
                                                        }

                                                        @Override
                                                        public void onChangesRejected() {
                                                            Log.d(TAG, "d2");
                                                        }

                                                        @Override
                                                        public void onFailure() {
                                                            Log.d(TAG, "d3");
                                                            // onFailure may be called off the UI thread, so the
                                                            // toast is posted through runOnUiThread.
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {

                                                                    Toast t =
                                                                            Toast.makeText(OrderAtAddressActivity.this,
                                                                                    Application.getInstance().getResources().getString(R.string.no_connection_to_system),
                                                                                    Toast.LENGTH_LONG);
                                                                    t.show();
                                                                }

                                                            });

                                                        }

                                                        @Override
                                                        public void onFinally() {

                                                        }
                                                    }, ll);

                                            // Starts the commit. Lookup exceptions in the catch
                                            // blocks below are only logged, so a failed lookup
                                            // leaves the screen unchanged and shows the driver no
                                            // message.
                                            tsk.tryCommit();

                                        } catch (Database.Exception e) {
                                            e.printStackTrace();
                                        } catch (Model.NoSuchAttributeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
            }
        });

        // Opens CancelOrderDialogFragment for the current order. Success does nothing here, and
        // failure shows the no-connection toast.
        findViewById(R.id.btnNewMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelOrderDialogFragment f = new CancelOrderDialogFragment();
                Bundle args = new Bundle();
                // Reads the id from the intent again rather than using the orderId local; both
                // come from the same extras.
                args.putString("orderId", getIntent().getExtras().getString("orderId"));
                f.setArguments(args);
                f.setSuccessCallback(new NewOutboundMessageDialogFragment.SuccessCallback() {
                    @Override
                    public void onSuccess() {

                    }
                });

                f.setFailCallback(new NewOutboundMessageDialogFragment.FailCallback() {
                    @Override
                    public void onFailure() {
                        Toast t = Toast.makeText(
                                OrderAtAddressActivity.this,
                                Application.getInstance().getResources().getString(
                                        R.string.no_connection_to_system),
                                Toast.LENGTH_LONG);
                        t.show();
                    }
                });

                // Shown through the platform fragment manager under the tag "canceldialog".
                f.show(getFragmentManager(), "canceldialog");
            }
        });

        // Cancel button. It follows the same location, executor, lookup and commit path as the
        // client-in-taxi button, but sets the status to 7 whatever its current value.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FusedLastLocHelper(OrderAtAddressActivity.this,
                        new FusedLastLocHelper.LocationCallbacks() {
                            @Override
                            public void onResult(final Location... location) {
                                Application.getInstance().getSTPExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The coordinates are built exactly as in the
                                        // client-in-taxi handler: empty strings when there is no
                                        // fix.
                                        String lat = "";
                                        String lon = "";
                                        if (location.length>0&&location[0]!=null) {

                                            lat += location[0].getLatitude();
                                            lon += location[0].getLongitude();
                                        }

                                        final LatLng ll = new LatLng();
                                        try {
                                            ll.set("lat",lat);
                                            ll.set("lng",lon);
                                        } catch (Model.NoSuchAttributeException e) {
                                            e.printStackTrace();
                                        }

                                        Database db = Application.getInstance().getDatabase();
                                        try {

                                            QueryCriteria qc = new QueryCriteria();
                                            final Order o =
                                                    (Order) db.findOrInstantiate(Order.class,
                                                            qc.add("remote_id", orderId));

                                            final DbCommitTask tsk = new DbCommitTask(
                                                    OrderAtAddressActivity.this,
                                                    "/order/" + orderId + "/statusv2",
                                                    2,
                                                    new DbCommitTask.Runnable() {
                                                        @Override
                                                        public boolean run() {
                                                            // Unlike the other handler, there is no precondition
                                                            // on the current status. Returns false only when
                                                            // setting the attribute throws.
                                                            DbCommitTask t = this.getTask();
                                                            try {
                                                                t.add(o);
                                                                o.set("status", 7);
                                                            } catch (Model.NoSuchAttributeException e) {
                                                                e.printStackTrace();
                                                                return false;
                                                            }
                                                            return true;
                                                        }
                                                    },
                                                    new DbCommitTask.Result() {
                                                        @Override
                                                        public void onChangesAccepted() {
                                                            // Outcomes are only logged here too; navigation
                                                            // comes from the status watchers.
                                                            Log.d(TAG, "d1");
                                                        }

                                                        @Override
                                                        public void onChangesRejected() {
                                                            Log.d(TAG, "d2");
                                                        }

                                                        @Override
                                                        public void onFailure() {
                                                            Log.d(TAG, "d3");
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {

                                                                    Toast t =
                                                                            Toast.makeText(OrderAtAddressActivity.this,
                                                                                    "В момента няма връзка със системата. Моля опитайте отново.",
                                                                                    Toast.LENGTH_LONG);
                                                                    t.show();
                                                                }

                                                            });

                                                        }

                                                        @Override
                                                        public void onFinally() {

                                                        }
                                                    }, ll);

                                            // Exceptions from the lookup or the attributes are
                                            // only logged, and the driver sees no message.
                                            tsk.tryCommit();

                                        } catch (Database.Exception e) {
                                            e.printStackTrace();
                                        } catch (Model.NoSuchAttributeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
            }
        });

        // A null or false value hides the button with GONE, so it takes no layout space. Only true
        // shows it.
        viewModel.cancelButtonVisible.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean!=null&&aBoolean) {
                    btnCancel.setVisibility(View.VISIBLE);
                }else{
                    btnCancel.setVisibility(View.GONE);
                }
            }
        });

        // The database work runs on its own thread. All view-model updates from it use postValue,
        // the LiveData setter meant for calls off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Database db = Application.getInstance().getDatabase();
                try {

                    final Order o = (Order) db.findOrInstantiate(Order.class,
                            new QueryCriteria().add("remote_id", orderId));

                    // The phone is published only when the order has one, so a missing phone
                    // leaves the view model's previous value in place.
                    if (o.getString("phone")!=null) {
                        viewModel.phone.postValue(o.getString("phone"));
                    }

                    // ts_local is subtracted from SystemClock.elapsedRealtime(), so it is treated
                    // as a boot-relative timestamp in milliseconds.
                    final Long tsLocal = o.getLong("ts_local");

                    // The button stays hidden when the configured timeout is zero or negative, or
                    // when the order has no positive ts_local.
                    if (BuildConfig.CANCEL_BUTTON_VISIBLE_TIMEOUT<=0||tsLocal==null||tsLocal<=0l) {
                        viewModel.cancelButtonVisible.postValue(false);
                    }else {
                        // Example: with a timeout of 60000, ts_local 100000 and now 130000, tsDiff
                        // is 30000 and after is 30000. The button is hidden now and shown 30 s
                        // later. At now 170000, tsDiff is 70000, which exceeds the timeout, so the
                        // button is shown at once.
                        final long tsDiff = SystemClock.elapsedRealtime() - tsLocal;
                        final long after = BuildConfig.CANCEL_BUTTON_VISIBLE_TIMEOUT - tsDiff;

                        if (tsDiff > BuildConfig.CANCEL_BUTTON_VISIBLE_TIMEOUT) {
                            viewModel.cancelButtonVisible.postValue(true);
                        } else {
                            viewModel.cancelButtonVisible.postValue(false);
                            if (after > 0) {
                                // The delayed show runs on the same STP executor, scheduled for
                                // the remaining milliseconds.
                                Application.getInstance().getSTPExecutor().schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewModel.cancelButtonVisible.postValue(true);
                                    }
                                }, after, TimeUnit.MILLISECONDS);
                            }
                        }
                    }

                    // Status 5 opens OrderInTaxiActivity and forwards this screen's addresses,
                    // order id and from/to coordinates unchanged from its own extras.
                    mStateAttainedFutures.add(o.onAttained(new Model.AttrStateQuery("status", 5),
                        new Model.OnAttainedCallback() {
                            @Override
                            public void attained(final Model.StateQuery state, final Model model) {

                                final Intent naInt = new Intent(
                                        OrderAtAddressActivity.this,
                                        OrderInTaxiActivity.class);
                                naInt.putExtra("fromAddress", extras.getString("fromAddress"));
                                naInt.putExtra("toAddress", extras.getString("toAddress"));
                                naInt.putExtra("orderId", extras.getString("orderId"));
                                naInt.putExtra("fromLat",extras.getString("fromLat"));
                                naInt.putExtra("fromLon",extras.getString("fromLon"));
                                naInt.putExtra("toLat",extras.getString("toLat"));
                                naInt.putExtra("toLon",extras.getString("toLon"));

                                try {
                                    startActivity(naInt);
                                    // Unlike the other watchers, the next activity starts
                                    // immediately. Only finishing this one waits for the
                                    // post-resume observable to notify.
                                    getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                        @Override
                                        public void update(Observable o, Object arg) {
                                            finish();
                                        }
                                    });
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                } finally {
                                    // Placed in finally so every watcher is cancelled even if
                                    // starting the next activity throws.
                                    mStateAttainedFutures.cancelAll();
                                }
                            }

                            @Override
                            public void interrupted(final Model.StateQuery state, final Model model) {
                            }
                        }));

                    // Status 6 leads to OrderDistributedToNextDriverActivity with
                    // isFinishedByDispatcher set. A null status never matches, and a lookup error
                    // counts as not matched.
                    mStateAttainedFutures.add(o.onAttained(new Model.CbStateQuery() {
                        @Override
                        public boolean isAttained(Model tgt) {
                            try {
                                final Integer status = tgt.getInteger("status");
                                if (status==null) {
                                    return false;
                                }
                                if (status.equals(6)) {
                                    return true;
                                }
                            } catch (Model.NoSuchAttributeException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }, new Model.OnAttainedCallback() {
                        @Override
                        public void attained(Model.StateQuery state, Model model) {
                            // Both starting the next screen and finishing are deferred until the
                            // post-resume notification. The watchers are cancelled inside that
                            // notification too, so they remain registered until it arrives.
                            getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    final Intent nextActivityIntent = new Intent(
                                            OrderAtAddressActivity.this,
                                            OrderDistributedToNextDriverActivity.class);

                                    nextActivityIntent.putExtra("isFinishedByDispatcher",true);
                                    try {
                                        // If remote_id cannot be read, the intent is still sent
                                        // without an orderId.
                                        nextActivityIntent.putExtra("orderId", o.getString("remote_id"));
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(nextActivityIntent);
                                    finish();

                                    mStateAttainedFutures.cancelAll();
                                }
                            });

                        }

                        @Override
                        public void interrupted(Model.StateQuery state, Model model) {

                        }
                    }));

                    // Matches when the order has driver 0 and a status other than 7, 15 or 6. For
                    // example, driver 0 with status 5 matches, while driver 0 with status 7 is
                    // left to the cancellation watcher below. A null driver or null status never
                    // matches.
                    mStateAttainedFutures.add(o.onAttained(new Model.CbStateQuery() {
                        @Override
                        public boolean isAttained(Model tgt) {
                            try {
                                final Integer status = tgt.getInteger("status");
                                final Long driver = tgt.getLong("driver");
                                if (driver!=null&&driver.equals(0l)&&status!=null&&!status.equals(7)&&!status.equals(15)&&!status.equals(6)) {
                                    return true;
                                }
                            } catch (Model.NoSuchAttributeException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }, new Model.OnAttainedCallback() {
                        @Override
                        public void attained(Model.StateQuery state, Model model) {
                            getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    final Intent nextActivityIntent = new Intent(
                                            OrderAtAddressActivity.this,
                                            DashboardActivity.class);

                                    // These flags clear the current task so DashboardActivity
                                    // starts as its root, with this screen and the earlier ones
                                    // removed.
                                    nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(nextActivityIntent);
                                    finish();
                                }
                            });
                            // Unlike the status-6 watcher, the watchers are cancelled as soon as
                            // the state is reached, not when the deferred navigation runs.
                            mStateAttainedFutures.cancelAll();
                        }

                        @Override
                        public void interrupted(Model.StateQuery state, Model model) {

                        }
                    }));

                    // Status 7 or 15, combined with OR, opens OrderCancelledActivity for this
                    // order.
                    mStateAttainedFutures.add(o.onAttained(new Model.CompositeStateQuery(Model.CompositeStateQuery.Predicate.OR,
                        new Model.AttrStateQuery("status", 7),
                        new Model.AttrStateQuery("status", 15)), new Model.OnAttainedCallback() {
                        @Override
                        public void attained(Model.StateQuery state, Model model) {

                            getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    final Intent nextActivityIntent = new Intent(
                                            OrderAtAddressActivity.this,
                                            OrderCancelledActivity.class);
                                    try {
                                        // A missing remote_id is logged, and the cancelled screen
                                        // then falls back to its own default id.
                                        nextActivityIntent.putExtra("orderId", o.getString("remote_id"));
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(nextActivityIntent);
                                    finish();
                                }
                            });

                            mStateAttainedFutures.cancelAll();
                        }

                        @Override
                        public void interrupted(Model.StateQuery state, Model model) {

                        }
                    }));

                    // Matches when Application.isMine(o) is true and the status is none of 7, 4, 5
                    // or 6 (status 6 is the status-6 watcher's above).
                    mStateAttainedFutures.add(o.onAttained(new Model.CbStateQuery() {
                        @Override
                        public boolean isAttained(Model tgt) {
                            try {
                                final Integer status = (Integer)tgt.get("status");
                                // Ownership is checked on the captured order o, not on the tgt
                                // argument passed to the query.
                                final boolean isMine = Application.getInstance().isMine(o);
                                if (isMine && status!=null && !(status.equals(7) || status.equals(4) || status.equals(5) || status.equals(6))) {
                                    return true;
                                }
                            } catch (Model.NoSuchAttributeException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }, new Model.OnAttainedCallback() {
                        @Override
                        public void attained(Model.StateQuery state, Model model) {
                            getOnPostResumeObservable().addObserver(new java.util.Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    final Intent nextActivityIntent = new Intent(
                                            OrderAtAddressActivity.this,
                                            DashboardActivity.class);

                                    // Same cleared-task return to DashboardActivity as the
                                    // unassigned-driver watcher.
                                    nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(nextActivityIntent);
                                    finish();
                                }
                            });
                            // The watchers are cancelled immediately when the state is reached,
                            // before the deferred navigation runs.
                            mStateAttainedFutures.cancelAll();
                        }

                        @Override
                        public void interrupted(Model.StateQuery state, Model model) {

                        }
                    }));

                } catch (Model.NoSuchAttributeException e) {
                    e.printStackTrace();
                } catch (Database.Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed () {
        // Back navigation is disabled on this screen
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The shared messages delegate adds its items before the default menu creation runs.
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
