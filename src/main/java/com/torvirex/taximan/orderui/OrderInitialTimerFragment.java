/*
 * Shows two buttons for the order held in the activity's shared view state and records the user's
 * choice in the local database. Yes sets the order's timer_passed to 1. No sets it to 2, then
 * sends a DbCommitTask that moves status 12 or 2 to 9 and, once the change is accepted, stops the
 * player service's media player. All database work runs on one background thread. A local
 * broadcast receiver, registered in onCreateView and removed in onDetach, rewrites the No button's
 * label on each countdown tick.
 */
package com.torvirex.taximan.orderui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.Application;
import com.torvirex.taximan.DashboardActivity;
import com.torvirex.taximan.PlayerService;
import com.torvirex.taximan.R;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.db.Transaction;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrderInitialTimerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderInitialTimerFragment extends Fragment {


    private static final String TAG = OrderInitialTimerFragment.class.getSimpleName();

    public OrderInitialTimerFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored; the fragment always gets an empty arguments Bundle.
     */
    public static OrderInitialTimerFragment newInstance(String param1, String param2) {
        OrderInitialTimerFragment fragment = new OrderInitialTimerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Has a single worker thread, so button actions run one at a time in click order and off the
     * main thread.
     */
    private ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

    @Override
    public void onDestroy() {
        // Tasks already queued still run after shutdown, but any later execute call is rejected.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_order_initial_timer, container, false);

        Button btnNewOrderInitialYes = (Button) v.findViewById(R.id.btnNewOrderInitialYes);

        // Scoped to the activity, so this fragment reads the same view state the activity and its
        // other fragments see.
        DashboardActivity.ViewModel vm = ViewModelProviders
                .of(getActivity())
                .get(DashboardActivity.ViewModel.class);

        DashboardActivity.ViewState.OrderViewState vs = vm.viewState.getValue();

        // With no view state there is no order, and orderId becomes "". Every later lookup then
        // searches for remote_id "" and, on No, the task path becomes "/order//statusv2".
        Order currentOrder = vs != null ? (Order) vs.getOrder() : null;

        // Read once when the view is created and captured by both listeners, so later view-state
        // changes do not change which order they touch.
        final String orderId = currentOrder != null ? currentOrder.getString("remote_id") : "";



        btnNewOrderInitialYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Database database = Application.getInstance().getDatabase();
                        // The transaction begins before the lookup. The found order is added to it
                        // before it is changed, and the finally block finalizes the transaction on
                        // commit, on a missed lookup and on an exception alike.
                        Transaction t = database.beginTransaction();
                        try {
                            QueryCriteria criteria = new QueryCriteria();
                            Order order = (Order) database.find(
                                    Order.class, criteria.add("remote_id", orderId));
                            if (order != null) {
                                t.add(order);
                                order.set("timer_passed", 1);

                                order.save();
                                database.commit();
                            } else {
                                // Nothing is written when the order is missing, but the finally
                                // block still finalizes the open transaction.
                                Log.d(TAG, "Order " + orderId + " not found!!!; " + OrderInitialTimerFragment.class.getSimpleName());
                            }
                        } catch (Database.Exception e) {
                            e.printStackTrace();
                        } finally {
                            database.finalizeTransaction();
                        }
                    }
                });
            }
        });

        Button btnNewOrderInitialNo = (Button) v.findViewById(R.id.btnNewOrderInitialNo);
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        // A recreated view would otherwise leave the old receiver registered, and each tick would
        // update a stale button as well.
        if (mTickReceiver != null) {
            lbm.unregisterReceiver(mTickReceiver);
        }
        lbm.registerReceiver(mTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0 and shows "(0)". A tick of 15 shows the cancel text
                // followed by " (15)", while any negative value shows the plain cancel text.
                Long val = intent.getLongExtra("val2", 0);
                if (val >= 0) {
                    // Any Throwable from building or setting the label is swallowed, so a tick
                    // never crashes the app.
                    try {
                        btnNewOrderInitialNo.setText(Application.getInstance().getResources().getText(R.string.cancel).toString()
                                + " (" + val + ")");
                    } catch (Throwable e) {

                    }
                } else {
                    try {
                        btnNewOrderInitialNo.setText(Application.getInstance().getResources().getText(R.string.cancel).toString());
                    } catch (Throwable e) {

                    }
                }

            }
        }, new IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick"));
        btnNewOrderInitialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Database database = Application.getInstance().getDatabase();
                        try {
                            QueryCriteria criteria = new QueryCriteria();
                            // Here the lookup runs outside any transaction, which is opened only
                            // once the order is found and always finalized afterwards.
                            Order order = (Order) database.find(Order.class, criteria.add("remote_id", orderId));
                            if (order != null) {
                                try {
                                    database.beginTransaction();
                                    order.set("timer_passed", 2);
                                    order.save();
                                    database.commit();
                                } finally {
                                    database.finalizeTransaction();
                                }
                            } else {
                                Log.d(TAG, "Order " + orderId + " not found!!!; " + OrderInitialTimerFragment.class.getSimpleName());
                            }
                        } catch (Model.NoSuchAttributeException e) {
                            e.printStackTrace();
                        } catch (Database.Exception e) {
                            e.printStackTrace();
                        }
                        // Built and sent even when the order was missing or the local update
                        // failed, so the server-side status change is always attempted.
                        final DbCommitTask tsk1 = new DbCommitTask(getContext(), "/order/" + orderId + "/statusv2", 2, new DbCommitTask.Runnable() {
                            @Override
                            public boolean run() {
                                // Returns false when the order is missing or an exception is
                                // caught, and true otherwise, even when nothing changed. For
                                // example, status 12 becomes 9, while status 5 stays 5 and the
                                // method still returns true.
                                DbCommitTask tsk = getTask();
                                try {
                                    QueryCriteria criteria = new QueryCriteria();
                                    Order order = tsk.find(Order.class, criteria.add("remote_id", orderId));
                                    if (order == null) {
                                        return false;
                                    }
                                    if (order.getInteger("status") == 12
                                            || order.getInteger("status") == 2) {
                                        order.set("status", 9);
                                    }
                                    return true;
                                } catch (Model.NoSuchAttributeException e) {
                                    e.printStackTrace();
                                } catch (Database.Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        }, new DbCommitTask.Result() {
                            @Override
                            public void onChangesAccepted() {
                                Intent intent = new Intent(Application.getInstance(), PlayerService.class);
                                // Binds with BIND_AUTO_CREATE, stops and resets the service's
                                // MediaPlayer, then unbinds inside onServiceConnected, so the
                                // binding lasts only for this one call.
                                Application.getInstance().bindService(intent, new ServiceConnection() {

                                    @Override
                                    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                                        PlayerService.LocalBinder binder = (PlayerService.LocalBinder) arg1;
                                        PlayerService service = binder.getService();
                                        service.getMediaPlayer().stop();
                                        service.getMediaPlayer().reset();
                                        Application.getInstance().unbindService(this);
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName name) {

                                    }
                                }, Context.BIND_AUTO_CREATE);
                            }

                            @Override
                            public void onChangesRejected() {
                                // A rejected change is only logged and leaves the local status as
                                // it is.
                                Log.d(TAG, "d2");
                            }

                            @Override
                            public void onFailure() {
                                // Toast needs a Looper thread, so the connection-failure message
                                // is posted to the main looper rather than shown from the thread
                                // that reports the failure.
                                Handler h = new Handler(Looper.getMainLooper());
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Application.getInstance(), "Устройството Ви няма връзка със системата. Моля опитайте отново.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onFinally() {

                            }
                        });
                        // Runs on the executor thread, after the local timer_passed update has
                        // finished.
                        tsk1.tryCommit();
                    }
                });
            }
        });
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Holds the single registered tick receiver so it can be replaced on view recreation and
     * removed on detach.
     */
    private BroadcastReceiver mTickReceiver;

    @Override
    public void onDetach() {
        // Any exception from unregistering is ignored, so super.onDetach() is always reached.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        try {
            lbm.unregisterReceiver(mTickReceiver);
        } catch (Exception e) {
        }

        super.onDetach();
    }


}
