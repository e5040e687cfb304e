/*
 * Shows the arrival-time step for a new order. Once the shared activity view model emits an order,
 * the fragment wires a cancel button and five minutes-to-arrive buttons to that order's remote id.
 * The cancel button commits a status change through DbCommitTask. Each minutes button starts a
 * background thread that commits through DbCommitTask2 and, on acceptance, stores the arrival time
 * in the local database. Both paths stop the PlayerService media player once the commit is
 * accepted or rejected, and show a toast on failure. A local broadcast receiver keeps the cancel
 * label updated with a number from timer-tick broadcasts; it is replaced on each emission and
 * removed in onDetach, so onCreate must have set mLbm first.
 */
package com.torvirex.taximan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.db.data.models.LatLng;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.db.data.models.Session;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;
import com.torvirex.taximan.transport.dbsync.DbCommitTask2;
import com.torvirex.taximan.util.Util;

public class OrderMinutesToArriveFragment extends Fragment {

    public static final String TAG = OrderMinutesToArriveFragment.class.getSimpleName();

    /**
     * Taken from the application context in onCreate, so it is the app-wide LocalBroadcastManager
     * and is non-null for the rest of the fragment's life.
     */
    private LocalBroadcastManager mLbm;
    /**
     * Set only when the host context implements OnFragmentInteractionListener and null otherwise;
     * every use checks for null first.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The one tick receiver currently registered; it is replaced each time the view state emits an
     * order, so registrations do not pile up.
     */
    private BroadcastReceiver mTickReceiver;

    public OrderMinutesToArriveFragment() {

    }

    /**
     * The bundle becomes the fragment arguments, so the framework keeps it when it re-creates the
     * fragment; nothing here reads it back.
     */
    public static OrderMinutesToArriveFragment newInstance(Bundle activityArgs) {
        OrderMinutesToArriveFragment fragment = new OrderMinutesToArriveFragment();
        fragment.setArguments(activityArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLbm = LocalBroadcastManager.getInstance(Application.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the host gets the same fixed URI again after
        // each return to the foreground; nothing is sent without a listener.
        if (mListener != null) mListener.onFragmentInteraction(
            Uri.fromParts("http", "//taxi-dispatch.example/taximan/NewOrderButtonsAttached", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.fragment_new_order_minutes_to_arrive, container, false);

        getActivity();
        return v;
    }

    /**
     * Forwards any URI to the host; a no-op when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Removes the last tick receiver so timer broadcasts stop updating the button of a
        // detached fragment.
        mLbm.unregisterReceiver(mTickReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The view model is scoped to the activity, so this fragment sees the same order state
        // that the activity holds.
        OrderInitialActivity.ViewModel vm = ViewModelProviders.of(activity).get(OrderInitialActivity.ViewModel.class);
        // Observed with the view lifecycle owner, so updates stop once the view is destroyed and
        // getView() is available inside the callback; each emission with a non-null order rewires
        // every button and replaces the earlier listeners.
        vm.viewState.observe(getViewLifecycleOwner(), viewState -> {
            Order o = viewState.getOrder();
            if (o != null) {
                Order so = viewState.getOrder();
                // Stays -1 when the order has no remote_id attribute or reading it throws a
                // NullPointerException; the commit paths then use "/order/-1/statusv2".
                Long orderIdVal = -1L;
                if (so != null) {
                    try {
                        orderIdVal = so.getLong("remote_id");
                    } catch (Model.NoSuchAttributeException | NullPointerException e) {
                        RuntimeException ex = (RuntimeException) e;
                        ex.printStackTrace();
                    }
                }

                // Captured as a final string so the anonymous receiver and listeners below can
                // share it.
                final String orderId = "" + orderIdVal;

                final Button btnCancel = (Button) getView().findViewById(R.id.btnCancel);
                // Drops the receiver from the previous emission before registering a new one, so
                // only one receiver writes to btnCancel.
                if (mTickReceiver != null) {
                    mLbm.unregisterReceiver(mTickReceiver);
                }
                mLbm.registerReceiver(mTickReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent data) {
                        // -22222 is the fallback when the intent has no "val" extra; being
                        // negative, it takes the branch that shows the plain cancel label.
                        long val = data.getLongExtra("val", -22222);
                        if(val < 0) {
                            btnCancel.setText(Application.getInstance().getResources().getString(R.string.cancel_order));
                            return;
                        }
                        // For val 15 the label becomes the cancel_order string followed by "
                        // (15)"; 0 is shown as " (0)".
                        String valStr = " (" + val + ")";
                        try {
                            btnCancel.setText(Application.getInstance().getResources().getString(R.string.cancel_order) + valStr);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, new IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick"));
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commits against the order's statusv2 path: the Runnable edits the task's
                        // own view of the order, and the Result callbacks react to the outcome.
                        DbCommitTask tsk = new DbCommitTask(
                            OrderMinutesToArriveFragment.this.getContext(),
                            "/order/" + orderId + "/statusv2", 2, new DbCommitTask.Runnable() {
                                @Override
                                public boolean run() {
                                    final DbCommitTask tsk = getTask();
                                    try {
                                        QueryCriteria criteria = new QueryCriteria();
                                        // Looks the order up by remote id through the task, so the
                                        // change is made on the task's copy rather than on the
                                        // view-model order.
                                        Order order = tsk.find(Order.class, criteria.add("remote_id", orderId));
                                        // Only an order still in status 12 moves to 9; any other
                                        // status is left as is, and run still returns true.
                                        if (order.getLong("status") == 12) {
                                            order.set("status", 9);
                                        }
                                        return true;
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    } catch (Database.Exception e) {
                                        e.printStackTrace();
                                    }
                                    // run reports false only when the lookup or an attribute read
                                    // threw.
                                    return false;
                                }
                            }, new DbCommitTask.Result() {
                            @Override
                            public void onChangesAccepted() {
                                // BIND_AUTO_CREATE starts PlayerService if it is not running; on
                                // connection the player is stopped and reset, and then the
                                // connection unbinds itself, since this is the anonymous
                                // ServiceConnection.
                                Intent music = new Intent(Application.getInstance(),
                                    PlayerService.class);
                                Application.getInstance().bindService(music,
                                    new ServiceConnection() {
                                        @Override
                                        public void onServiceConnected(ComponentName name,
                                            IBinder serviceBinder) {
                                            PlayerService.LocalBinder binder =
                                                (PlayerService.LocalBinder) serviceBinder;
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
                                Log.d(TAG, "d2");
                                // Rejection stops the player exactly as acceptance does.
                                Intent music = new Intent(Application.getInstance(),
                                    PlayerService.class);
                                Application.getInstance().bindService(music,
                                    new ServiceConnection() {
                                        @Override
                                        public void onServiceConnected(ComponentName name,
                                            IBinder serviceBinder) {
                                            PlayerService.LocalBinder binder =
                                                (PlayerService.LocalBinder) serviceBinder;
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
                            public void onFailure() {
                                // The toast is posted to the main looper so it is shown from the
                                // main thread, whichever thread calls onFailure.
                                Handler h = new Handler(Looper.getMainLooper());
                                h.post(new java.lang.Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                            Application.getInstance(),
                                            "Устройството Ви няма връзка със системата. Моля опитайте отново.",
                                            Toast.LENGTH_LONG).show();
                                    }
                                });
                            }


                            @Override
                            public void onFinally() {
                            }
                        });
                        // Starts the commit; the callbacks above report how it ends.
                        tsk.tryCommit();
                    }
                });

                View v = getView();
                Button btnConfirm1Min = (Button) v.findViewById(R.id.btnConfirm1Min);
                Button btnConfirm4Min = (Button) v.findViewById(R.id.btnConfirm4Min);
                Button btnConfirm7Min = (Button) v.findViewById(R.id.btnConfirm7Min);
                Button btnConfirm10Min = (Button) v.findViewById(R.id.btnConfirm10Min);
                Button btnConfirmGT10Min = (Button) v.findViewById(R.id.btnConfirmGT10Min);

                    MinutesToArriveConfig mac = MinutesToArriveConfig.getInstance();
                    // With a config of exactly five entries, its values drive both labels and
                    // listeners; a config of any other length leaves the buttons with their layout
                    // text and sets no listener on this emission.
                    if (mac.hasMinutesToArrive()) {
                        // Example: config {2,5,8,12,15} labels the buttons 2, 5, 8, 12 and "12+"
                        // (the last label reuses c[3]) and makes them send "2", "5", "8", "12" and
                        // "15" (the last from c[4]).
                        int[] c = mac.getConfig();
                        if (c.length == 5) {
                            btnConfirm1Min.setText(c[0] + " " + getResources().getString(R.string.minute_short));
                            btnConfirm4Min.setText(c[1] + " " + getResources().getString(R.string.minute_short));
                            btnConfirm7Min.setText(c[2] + " " + getResources().getString(R.string.minute_short));
                            btnConfirm10Min.setText(c[3] + " " + getResources().getString(R.string.minute_short));
                            btnConfirmGT10Min.setText(c[3] + "+ " + getResources().getString(R.string.minute_short));
                            btnConfirm1Min.setOnClickListener(new MinutesToArriveOnClickListener(c[0] + "",
                                orderId, activity));
                            btnConfirm4Min.setOnClickListener(new MinutesToArriveOnClickListener(c[1] + "",
                                orderId, activity));
                            btnConfirm7Min.setOnClickListener(new MinutesToArriveOnClickListener(c[2] + "",
                                orderId, activity));
                            btnConfirm10Min.setOnClickListener(new MinutesToArriveOnClickListener(c[3] + "",
                                orderId, activity));
                            btnConfirmGT10Min.setOnClickListener(new MinutesToArriveOnClickListener(c[4] + "",
                                orderId, activity));
                        }
                    } else {
                        // Without a config the labels keep their layout text and the buttons send
                        // 1, 4, 7, 10 and 11 minutes.
                        btnConfirm1Min.setOnClickListener(new MinutesToArriveOnClickListener("1",
                            orderId, activity));
                        btnConfirm4Min.setOnClickListener(new MinutesToArriveOnClickListener("4",
                            orderId, activity));
                        btnConfirm7Min.setOnClickListener(new MinutesToArriveOnClickListener("7",
                            orderId, activity));
                        btnConfirm10Min.setOnClickListener(new MinutesToArriveOnClickListener("10",
                            orderId, activity));
                        btnConfirmGT10Min.setOnClickListener(
                            new MinutesToArriveOnClickListener("11",
                                orderId, activity));
                    }
            }
        });
    }

    /**
     * Sends one fixed minutes value for one order each time its button is pressed; every press
     * starts a new thread, and mOnClickThread and mDbCommitTask hold the latest one.
     */
    static class MinutesToArriveOnClickListener implements View.OnClickListener {
        private String mMinutesToArrive;
        private String mOrderId;
        private Thread mOnClickThread;
        private DbCommitTask2 mDbCommitTask;
        private FragmentActivity mActivity;

        public MinutesToArriveOnClickListener(String minutes, String orderId,
            FragmentActivity activity) {
            mMinutesToArrive = minutes;
            mOrderId = orderId;
            mActivity = activity;
        }

        @Override
        public void onClick(View view) {
            OrderInitialActivity.ViewModel vm = ViewModelProviders.of(mActivity).get(OrderInitialActivity.ViewModel.class);
            // Set on the main thread before the work moves to a background thread, so the attempt
            // is recorded even if the commit later fails.
            vm.confirmAttempted = true;

            // Database access and the commit run off the main thread; the thread is never joined,
            // so onClick returns at once.
            mOnClickThread = new Thread(new Runnable() {
                Database database;
                @Override
                public void run() {
                    com.torvirex.taximan.db.data.models.LatLng ll = new com.torvirex.taximan.db.data.models.LatLng();
                    // Position comes from the application's location; if reading it throws, the
                    // exception is dropped and ll goes to the task with lat or lng unset.
                    try {
                        ll.set("lat", Application.getInstance().getLocation().getLatitude() + "");
                        ll.set("lng", Application.getInstance().getLocation().getLongitude() + "");
                    } catch (Exception ex) {
                    }
                    try {
                        database = Application.getInstance().getDatabase();
                        // This is the local-database instance of the order; the commit works on
                        // its own reference via t.ref, and this instance gets ts and
                        // seconds_arrive only after acceptance.
                        Order order = (Order) database.findOrInstantiate(Order.class,
                            new QueryCriteria().add("remote_id", mOrderId));

                        mDbCommitTask = new DbCommitTask2(mActivity,
                                "/order/" + mOrderId + "/statusv2", 3, 16, new DbCommitTask2.DesiredState() {
                                    @Override
                                    public boolean tryAttain() {
                                        try {
                                            DbCommitTask2 t = this.getTask();
                                            // Ref entities within task context.
                                            Order order1 = (Order) t.ref(order);
                                            Session session = (Session) t.ref(Application.getInstance().getSession());

                                            // 3 + 9 is 12, the same status the cancel path checks;
                                            // only such an order moves to 3 with the chosen
                                            // minutes, otherwise nothing changes and true is still
                                            // returned.
                                            if (order1.has("status") && order1.getInteger("status").equals(3 + 9)) {
                                                order1.set("status", 3);
                                                order1.set("minutes_arrive", mMinutesToArrive);
                                            }
                                            return true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            return false;
                                        }
                                    }
                                }, new DbCommitTask2.Result() {
                                    @Override
                                    public void onChangesAccepted() {
                                        try {
                                            // ts and seconds_arrive are written in a local
                                            // transaction; finalizeTransaction runs in finally so
                                            // the transaction is closed even if a set throws
                                            // before commit.
                                            database.beginTransaction();
                                            order.set("ts", System.currentTimeMillis());
                                            // Minutes are stored as seconds: "7" becomes 420, "11"
                                            // becomes 660, and text that is not an integer becomes
                                            // 0.
                                            order.set("seconds_arrive", Util.parseIntOrDefault(mMinutesToArrive, 0) * 60);
                                            database.commit();
                                        } finally {
                                            database.finalizeTransaction();
                                        }
                                        Log.d(TAG, "d1");
                                        // Stops the player the same way as the cancel path: bind,
                                        // stop and reset, then unbind.
                                        Intent musicService = new Intent(Application.getInstance(), PlayerService.class);
                                        Application.getInstance().bindService(musicService, new ServiceConnection() {
                                            @Override
                                            public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
                                                PlayerService.LocalBinder binder = (PlayerService.LocalBinder) serviceBinder;
                                                PlayerService service = binder.getService();
                                                service.getMediaPlayer().stop();
                                                service.getMediaPlayer().reset();
                                                Application.getInstance().unbindService(this);
                                            }

                                            @Override
                                            public void onServiceDisconnected(ComponentName componentName) {

                                            }
                                        }, Context.BIND_AUTO_CREATE);
                                    }

                                    @Override
                                    public void onChangesRejected() {
                                        Log.d(TAG, "d2");
                                        Intent musicService = new Intent(Application.getInstance(), PlayerService.class);
                                        Application.getInstance().bindService(musicService, new ServiceConnection() {
                                            @Override
                                            public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
                                                PlayerService.LocalBinder binder = (PlayerService.LocalBinder) serviceBinder;
                                                PlayerService service = binder.getService();
                                                service.getMediaPlayer().stop();
                                                service.getMediaPlayer().reset();
                                                Application.getInstance().unbindService(this);
                                            }

                                            @Override
                                            public void onServiceDisconnected(ComponentName componentName) {

                                            }
                                        }, Context.BIND_AUTO_CREATE);
                                    }

                                    @Override
                                    public void onFailure() {
                                        Log.d(TAG, "d3");
                                        // The toast is created on the UI thread through the
                                        // activity, whichever thread calls onFailure.
                                        mActivity.runOnUiThread(
                                            new java.lang.Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mActivity,
                                                    "Устройството Ви няма връзка със системата. Моля опитайте отново.",
                                                    Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }


                                    @Override
                                    public void onFinally() {

                                    }
                                }, ll);
                        // The commit starts on this background thread; the Result callbacks above
                        // handle its outcome.
                        mDbCommitTask.tryCommit();
                    } catch (Database.Exception dex) {
                        dex.printStackTrace();
                    } catch (Model.NoSuchAttributeException e) {
                        e.printStackTrace();
                    }
                }
                });
                mOnClickThread.start();
        }
    }

    /**
     * Implemented by the host activity to receive the URIs sent from onStart and onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
