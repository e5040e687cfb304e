/*
 * Drives the cancel-or-confirm choice on a new-order screen. The cancel button's label counts down
 * from local "NewOrderTimerTick" broadcasts, and the confirm button is wired to the
 * minutes-to-arrive listener with the value "3". Pressing cancel runs work on a single background
 * thread. That work first sets the local order's timer_passed to 2 inside a transaction, then
 * sends a DbCommitTask to the order's statusv2 path that changes status 12 or 2 to 9. When the
 * server accepts, the player service is bound and its media player is stopped and reset. Both
 * onCreateView and onActivityCreated need the host activity's intent to carry an "orderId" extra.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.orderui.OrderInitialTimerFragment;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;
import com.torvirex.taximan.util.RepeatableTaskOnUIThread;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class OrderInitialTimerFragmentNoMinutes
        extends Fragment
{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Log lines from this class appear under OrderInitialTimerFragment's simple name, because the
     * tag is taken from that class.
     */
    private static final String TAG = OrderInitialTimerFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;

    private BroadcastReceiver mTickReceiver;

    private RepeatableTaskOnUIThread mImHereTimer;

    /**
     * With a single worker thread, repeated cancel taps queue up and their database and commit
     * work runs one tap at a time, never in parallel.
     */
    private ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderInitialTimerFragment.
     */
    public static OrderInitialTimerFragment newInstance(String param1, String param2)
    {
        OrderInitialTimerFragment fragment = new OrderInitialTimerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        mExecutor.shutdown();
        super.onDestroy();
    }

    public OrderInitialTimerFragmentNoMinutes()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The host activity must have been started with extras, because getExtras() returns null
        // otherwise and this chained call would throw before any view is inflated.
        final String orderId  = getActivity().getIntent().getExtras().getString("orderId");

        View v = inflater.inflate(R.layout.fragment_order_initial_timer_no_minutes, container, false);

        final Button btnNewOrderInitialNo = (Button) v.findViewById(R.id.btnNewOrderInitialNo);

        // Register local broadcast receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        if (mTickReceiver != null)
        {
            lbm.unregisterReceiver(mTickReceiver);
        }
        lbm.registerReceiver(
                mTickReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent data)
                    {
                        // A tick without "val" shows 0; for example, val 7 sets the label to the
                        // cancel string followed by " (7)".
                        Long val = data.getLongExtra("val", 0);
                        // Ticks can keep arriving until onDetach unregisters the receiver, so the
                        // label is changed only while the fragment is not detached.
                        if (!isDetached()) {
                            // Change timer on button
                            btnNewOrderInitialNo.setText(Application.getInstance().getResources().getText(R.string.cancel).toString() + " (" + val + ")");
                        }
                    }
                },
                new IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick")
        );

        btnNewOrderInitialNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The local save and the server commit both run on mExecutor, off the UI thread.
                mExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Database database = Application.getInstance().getDatabase();

                        try
                        {
                            QueryCriteria criteria = new QueryCriteria();

                            // The local order is found by its server-side remote_id, the same key
                            // the commit task uses below.
                            Order order = (Order) database.find(Order.class,
                                    criteria.add("remote_id", orderId));

                            if (order != null)
                            {
                                try
                                {
                                    // finalizeTransaction always runs, even when save or commit
                                    // throws; any failure is only printed, and the server commit
                                    // below is still attempted.
                                    database.beginTransaction();

                                    order.set("timer_passed", 2);
                                    order.save();

                                    database.commit();
                                }
                                finally
                                {
                                    database.finalizeTransaction();
                                }
                            }
                            else
                            {
                                Log.d(TAG, "Order " + orderId + " not found!!!; " + OrderInitialTimerFragment.class.getSimpleName());
                            }
                        }
                        catch (Model.NoSuchAttributeException | Database.Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The task targets the order's statusv2 path. Its Runnable edits the order
                        // fetched through the task itself, not the local copy saved above, and its
                        // Result callbacks report the outcome.
                        DbCommitTask tsk1 = new DbCommitTask(getContext(), "/order/" + orderId + "/statusv2", 2,
                                new DbCommitTask.Runnable() {
                                    @Override
                                    public boolean run() {
                                        DbCommitTask tsk = getTask();

                                        try {
                                            QueryCriteria criteria = new QueryCriteria();

                                            Order order = tsk.find(Order.class,
                                                    criteria.add("remote_id", orderId));
                                            if (order == null) {
                                                return false;
                                            }

                                            // Status 12 or 2 becomes 9, and any other status is
                                            // left unchanged. Both branches return true; false is
                                            // returned only when the lookup or an attribute access
                                            // throws.
                                            if (order.getInteger("status").intValue() == 12
                                            || order.getInteger("status").intValue() == 2) {
                                                order.set("status", 9);

                                                return true;
                                            } else {
                                                return true;
                                            }
                                        } catch (Model.NoSuchAttributeException e) {
                                            e.printStackTrace();
                                        } catch (Database.Exception e) {
                                            e.printStackTrace();
                                        }

                                        return false;
                                    }
                                },
                                new DbCommitTask.Result() {
                                    @Override
                                    public void onChangesAccepted() {
                                        // On acceptance the player service is bound with
                                        // BIND_AUTO_CREATE. Once it connects, its media player is
                                        // stopped and then reset, which silences it and returns it
                                        // to its idle state.
                                        Application.getInstance().bindService(
                                                new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {
                                                    @Override
                                                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                                        PlayerService.LocalBinder binder = (PlayerService.LocalBinder) iBinder;
                                                        PlayerService service = binder.getService();

                                                        service.getMediaPlayer().stop();
                                                        service.getMediaPlayer().reset();
                                                        Application.getInstance().unbindService(this);

                                                    }

                                                    @Override
                                                    public void onServiceDisconnected(ComponentName componentName) {
                                                    }
                                                }, Context.BIND_AUTO_CREATE
                                        );
                                    }

                                    @Override
                                    public void onChangesRejected() {
                                        Log.d(TAG, "d2");
                                    }

                                    @Override
                                    public void onFailure() {
                                        // Shown on failure; the message says the device has no
                                        // connection to the system and asks the user to try again.
                                        Toast.makeText(Application.getInstance(), "Устройството Ви няма връзка със системата. Моля опитайте отново.", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFinally() {

                                    }
                                }
                        );

                        // Until this call the task only holds the edit and the callbacks; this
                        // starts the actual commit.
                        tsk1.tryCommit();
                    }
                });
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle sis)
    {
        super.onActivityCreated(sis);

        // Register listeners
        FragmentActivity activity = getActivity();

        // The confirm button is looked up in the activity's view tree rather than the fragment's,
        // so it must exist in the host layout; that is why it is wired here, after the activity
        // has been created.
        Button btnConfirm1Min = (Button)activity.findViewById(R.id.btnConfirm);

        final String orderId = getActivity().getIntent().getExtras().getString("orderId");

        // A tap on confirm passes the fixed value "3" and the order id to the shared
        // minutes-to-arrive listener.
        btnConfirm1Min.setOnClickListener(new OrderMinutesToArriveFragment.MinutesToArriveOnClickListener("3", orderId, activity));
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        // Unregister local broadcast receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        try
        {
            // Any exception from unregistering is swallowed, so super.onDetach() is always
            // reached.
            lbm.unregisterReceiver(mTickReceiver);
        }
        catch (Exception e)
        {

        }

        super.onDetach();
    }
}
