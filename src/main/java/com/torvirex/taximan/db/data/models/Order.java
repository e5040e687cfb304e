/*
 * Holds one order record and runs the local side of its status changes. The constructors attach an
 * observer that stamps timestamps on every update. onInstantiated waits until the order is this
 * user's and in STATUS_SENT_TO_CAR, then stores timer_passed, calls resetAndNewStateCycle and
 * commits a move to STATUS_RECEIVED_BY_CAR through DbCommitTask2. newStateCycle then registers
 * status listeners that show the offer, play or stop sounds, run the countdown and timeout timers,
 * and post driver-no-response cancellations. Listener futures and timer handles live on the
 * instance so that resetStateCycle can cancel them together, which the final-status listener does
 * before releasing the order from its store.
 */
package com.torvirex.taximan.db.data.models;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.Application;
import com.torvirex.taximan.BuildConfig;
import com.torvirex.taximan.DashboardActivity;
import com.torvirex.taximan.MinutesToArriveConfig;
import com.torvirex.taximan.PlayerService;
import com.torvirex.taximan.R;
import com.torvirex.taximan.lib.db.Column;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.EntitySchema;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.Transaction;
import com.torvirex.taximan.transport.dbsync.DbCommitTask2;
import com.torvirex.util.Wrapper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Three kinds of thread touch an instance: the executor thread that runs the timers, the main
 * looper that builds notifications, and whichever thread delivers status changes to the onAttained
 * listeners. Only resetStateCycle and newStateCycle are synchronized. The timer Runnables and
 * listeners read and write the same fields without locking.
 */
public class Order extends Model<Order.Schema> {

    public final static String TAG = Order.class.getCanonicalName();

    /**
     * Values stored in the timer_passed column. INITIAL_TIMER_TIMEDOUT and MAIN_TIMER_TIMEDOUT are
     * written by name below. The literal 1 stored in onInstantiated and tested in the initial
     * timer has the same value as INITIAL_TIMER_INTERESTED.
     */
    public final static int INITIAL_TIMER_FAIL = -1;
    public final static int INITIAL_TIMER_INTERESTED = 1;
    public final static int INITIAL_TIMER_NOT_INTERESTED = 2;
    public final static int INITIAL_TIMER_TIMEDOUT = 3;

    public final static int MAIN_TIMER_TIMEDOUT = 4;

    /**
     * Values of the status column. attainedFinalStatus and attainedCxldStatus group these codes,
     * and the listeners in newStateCycle react to them one by one. Changing a number here also
     * changes what is sent to and compared with stored and server data.
     */
    public final static int STATUS_ACCEPTED = 1;
    public final static int STATUS_WAITING_FOR_VEHICLE = 2;
    public final static int STATUS_REQUEST_GOING_TO_ADDRESS = 3;
    public final static int STATUS_AT_ADDRESS = 4;
    public final static int STATUS_IN_TAXI = 5;
    public final static int STATUS_DELIVERED = 6;
    public final static int STATUS_CANCELLED_BY_CLIENT = 7;
    public final static int STATUS_NO_CAR_FOUND = 8;
    public final static int STATUS_CANCELLED_BY_DRIVER = 9;
    public final static int STATUS_CANCELLED_DRIVER_NO_RESPONSE = 10;
    public final static int STATUS_SENT_TO_CAR = 11;
    public final static int STATUS_RECEIVED_BY_CAR = 12;
    public final static int STATUS_NOT_RECEIVED_BY_CAR = 13;
    public final static int STATUS_NO_CAR_FOUND_FINAL = 14;
    public final static int STATUS_CANCELLED_BY_DRIVERS_REQUEST = 15;

    /**
     * Handles for the delayed initial timeout, the one-second countdown tick and the main timeout.
     * Each is reassigned by every newStateCycle run and cancelled with interruption on reset, on
     * STATUS_REQUEST_GOING_TO_ADDRESS or on a final status.
     */
    private ScheduledFuture<?> mFInitialTimer;
    private ScheduledFuture<?> mFTimerTick;
    private ScheduledFuture<?> mFMainTimer;

    /**
     * Private to each instance, so the timers of different orders do not wait on one another. All
     * timer work for a single order runs one task at a time.
     */
    protected ScheduledThreadPoolExecutor mSTPExecutor;

    /**
     * Status read when the STATUS_SENT_TO_CAR listener fired. The STATUS_REQUEST_GOING_TO_ADDRESS
     * listener compares it to choose whether to play the plot sound. It starts at 0 and is set
     * back to 0 by resetStateCycle.
     */
    private Integer mInitialStatus;

    /**
     * Every future returned by onAttained is added here so that resetStateCycle can cancel and
     * clear the whole set at once. A listener registered without being added would outlive a
     * reset.
     */
    private ArrayList<AttainedFuture> mStateAttainedFutures;

    static {
        // Registers the column layout once per class load, before any instance is built or read
        // through the Model layer.
        Model.registerSchema(Order.class, new Schema());
    }

    {
        // A single core thread that may time out after 10 idle seconds. An order with no timers
        // pending therefore keeps no thread alive.
        mSTPExecutor = new ScheduledThreadPoolExecutor(1);
        mSTPExecutor.setKeepAliveTime(10, TimeUnit.SECONDS);
        mSTPExecutor.allowCoreThreadTimeOut(true);
        mStateAttainedFutures = new ArrayList<>();
        // Starts at 0 so the Integer comparison in the STATUS_REQUEST_GOING_TO_ADDRESS listener
        // does not unbox null before onInstantiated has run.
        mInitialStatus = 0;
    }

    /**
     * Each constructor calls initialize after super, so every instance gets the timestamp
     * observer, whether it is built empty, copied or built from properties.
     */
    public Order() {
        super();
        initialize();
    }

    public Order(Order in) {
        super(in);
        initialize();
    }

    /**
     * Passes alternating attribute values to Model. A name the schema lacks raises
     * NoSuchAttributeException, and in that case initialize is never reached.
     */
    public Order(Object ... properties) throws NoSuchAttributeException {
        super(properties);
        initialize();
    }

    /**
     * Adds one observer per instance. A copied Order gets its own observer and does not share this
     * one.
     */
    private void initialize() {
        getUpdatedObservable().addObserver(new Observer() {

            // Re-entry guard. The observer calls set itself, so any update fired during that
            // stamping finds the flag set and is ignored. This stops the observer from stamping
            // itself in a loop.
            private boolean mUpdate = false;

            /**
             * This method is called whenever the observed object is changed. An
             * application calls an <tt>Observable</tt> object's
             * <code>notifyObservers</code> method to have all the object's
             * observers notified of the change.
             *
             * @param o   the observable object.
             * @param arg an argument passed to the <code>notifyObservers</code>
             *            method.
             */
            @Override
            public void update(Observable o, Object arg) {
                // The stamped object is the argument passed to notifyObservers, not necessarily
                // the Order that owns this observer.
                Order order = (Order)arg;
                if ( !mUpdate ) {
                    mUpdate = true;
                    Integer status = order.getInteger("status");
                    // ts takes wall-clock milliseconds on every update, whatever the status.
                    // equals compares ts, so two copies stamped at different moments stop
                    // comparing equal.
                    order.set("ts", System.currentTimeMillis());
                    // ts_local takes elapsedRealtime, which is unaffected by wall-clock changes.
                    // It is refreshed only while the status is going to the address or at the
                    // address. For any other status the old value stays.
                    if ( status != null && (status.equals(STATUS_REQUEST_GOING_TO_ADDRESS) || status.equals(STATUS_AT_ADDRESS)) ) {
                        order.set("ts_local", SystemClock.elapsedRealtime());
                    }
                    mUpdate = false;
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Identity is checked only after the type test, so null and objects of other types return
        // false before any attribute is read.
        boolean restraint = (o instanceof Order);
        if ( !restraint )
            return false;

        Order tgt = (Order)o;
        if ( tgt == this )
            return true;

        try {

            Long remoteId = getLong("remote_id");
            Long tgtRemoteId = tgt.getLong("remote_id");
            Long version = getLong("version");
            Long tgtVersion = tgt.getLong("version");
            Long ts = getLong("ts");
            Long tgtTs = tgt.getLong("ts");
            Integer tgtTimerPassed = tgt.getInteger("timer_passed");
            Integer timerPassed = getInteger("timer_passed");

            // remote_id and version must both be set on this side and equal on the other. ts must
            // match only when this side has one. For example, this side with remote_id 5, version
            // 2 and ts null equals an order with 5, 2 and ts 100. The reverse call requires ts 100
            // on both sides.
            restraint = remoteId != null && version!= null && remoteId.equals(tgtRemoteId) && version.equals(tgtVersion) &&
                    (ts == null || ts.equals(tgtTs));

            // A set timer_passed on this side must match exactly. So an order marked 1 by
            // onInstantiated differs from the same version marked 4 by the main timer, and list or
            // set lookups see them as different.
            if ( timerPassed != null && !timerPassed.equals(tgtTimerPassed) ) {
                return false;
            }

            return restraint;

        } catch (NoSuchAttributeException e) {
            e.printStackTrace();
        }

        // Reached only when an attribute read throws. Such orders never compare equal to anything
        // but themselves.
        return false;
    }

    @Override
    public void onInstantiated() {
        // This listener is stored in mStateAttainedFutures, so a later resetStateCycle cancels it
        // together with the rest of the cycle's listeners.
        mStateAttainedFutures.add(  onAttained(
                new CbStateQuery() {
                    @Override
                    public boolean isAttained(Model tgt) {
                        if ( tgt == null )
                            return false;

                        try {

                            Integer status = tgt.getInteger("status");
                            // Fires only for this user's order, checked through
                            // Application.isMine, whose status is exactly STATUS_SENT_TO_CAR. A
                            // null status or a missing column returns false.
                            if ( status != null && ( Application.getInstance().isMine((Order)tgt) ) && status.equals(Order.STATUS_SENT_TO_CAR) )
                                return true;

                        } catch (NoSuchAttributeException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                },
                new OnAttainedCallback() {
                    @Override
                    public void attained(StateQuery state, Model model) {

                        try {
                            // Records the status seen at this moment for the
                            // STATUS_REQUEST_GOING_TO_ADDRESS listener in newStateCycle.
                            Order.this.mInitialStatus = Order.this.getInteger("status");
                        } catch (NoSuchAttributeException e) {
                            e.printStackTrace();
                        }

                        final Database database = Application.getInstance().getDatabase();
                        // The order is added to the transaction before set and save so that the
                        // write of timer_passed is part of the commit. finalizeTransaction runs
                        // even when the commit throws.
                        Transaction t = database.beginTransaction();
                        try {
                            t.add(Order.this);
                            // 1 is the value the initial timer treats as already handled. An order
                            // marked here makes that timer roll back and send nothing.
                            Order.this.set("timer_passed", 1);
                            Order.this.save();
                            database.commit();
                        } catch (NoSuchAttributeException e) {
                            e.printStackTrace();
                        } catch (Database.Exception e) {
                            e.printStackTrace();
                        } finally {
                            database.finalizeTransaction();
                        }

                        // Runs after the local save. The listeners that newStateCycle registers
                        // therefore start from the stored timer_passed value.
                        Order.this.resetAndNewStateCycle();

                        final String server_id = model.getString("remote_id");
                        // Sends the status change for this order's remote_id. The two 8s are
                        // passed through to DbCommitTask2 unchanged.
                        DbCommitTask2 tsk = new DbCommitTask2(Application.getInstance(), "/order/"+server_id+"/statusv2",
                                8, 8, new DbCommitTask2.DesiredState() {

                            @Override
                            public boolean tryAttain() {
                                try {
                                    DbCommitTask2 t = getTask();
                                    Order ord = (Order) t.ref(Order.this);
                                    Session session = (Session) t.ref(Application.getInstance().getSession());
                                    // Works on the task's referenced copy from t.ref, not on this
                                    // object. The status moves to STATUS_RECEIVED_BY_CAR only if
                                    // it is still STATUS_SENT_TO_CAR; otherwise nothing is changed
                                    // and the method still returns true.
                                    if ( ord.has("status") && ord.getInteger("status") == STATUS_SENT_TO_CAR ) {
                                        ord.set("status", STATUS_RECEIVED_BY_CAR);
                                    }
                                    return true;
                                } catch (Throwable e) {
                                }
                                // Any exception, including a missing status or a failed cast,
                                // makes tryAttain report false to the task.
                                return false;
                            }
                        });

                        tsk.tryCommit();

                    }

                    @Override
                    public void interrupted(StateQuery state, Model model) {

                    }
                }
        ));
    }

    @Override
    public synchronized void resetStateCycle() {
        mInitialStatus = 0;
        Log.d("com.torvirex.taximan.Dbg1", "resetStateCycle():"+this);
        super.resetStateCycle();
        if ( mFInitialTimer != null ) {
            // cancel(true) interrupts a timer that is already running. A main-timeout body that
            // has begun may still finish its save.
            mFInitialTimer.cancel(true);
        }
        if ( mFTimerTick != null ) {
            mFTimerTick.cancel(true);
        }
        if ( mFMainTimer != null ) {
            mFMainTimer.cancel(true);
        }
        // This loop includes the future of the listener that called reset, for example the
        // final-status listener. That listener's own future is cancelled while its callback is
        // running.
        for ( AttainedFuture f : mStateAttainedFutures ) {
            f.cancel(true);
        }
        mStateAttainedFutures.clear();
        return;
    }

    @Override
    public synchronized void newStateCycle() {

        mStateAttainedFutures.add ( onAttained(
                new AttrStateQuery("status", STATUS_RECEIVED_BY_CAR),
        new OnAttainedCallback() {
            @Override
            public void attained(StateQuery state, Model model) {

                // Orders that isMine rejects get no notification, sound or timers. Those orders
                // are already treated as final by attainedFinalStatus.
                if (!Application.getInstance().isMine((Order)model)) {
                    return;
                }

                // Paired with enableShowMessages in the listener below, which runs once the status
                // moves away from STATUS_RECEIVED_BY_CAR.
                Application.getInstance().disableShowMessages();

                // Notification work and its later cancel are both posted to this main-looper
                // handler, which keeps them in order with each other.
                final Handler h = new Handler(Looper.getMainLooper());

                // When the app is in the foreground no notification is built. The offer is then
                // shown only through the dispatched intent further down.
                if ( !Application.getInstance().isInForeground() ) {

                    h.post( () -> {

                        NotificationCompat.Builder nb = new NotificationCompat.Builder(Application.getInstance(), "com.torvirex.taximan.app.cl14.notification");
                        nb.setSmallIcon(R.mipmap.ic_launcher);
                        nb.setAutoCancel(true);

                        Intent intent = new Intent(Application.getInstance(), DashboardActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                Application.getInstance(),
                                0,
                                intent,
                                PendingIntent.FLAG_IMMUTABLE
                        );

                        // The title prefix comes from the label resource, or from
                        // nonLocalizedLabel when labelRes is 0. Any failure, such as a null
                        // nonLocalizedLabel, leaves the prefix empty and the notification is still
                        // built.
                        ApplicationInfo applicationInfo = Application.getInstance().getApplicationInfo();
                        int stringId = applicationInfo.labelRes;
                        String title = "";
                        try {
                            title = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() :
                                    Application.getInstance().getString(stringId)+": ";
                        } catch ( Throwable t ) {
                        }

                        // from_address becomes the title and the big text, and to_address the
                        // body. The ticker joins the app label with from_address.
                        String txt = Order.this.getString("from_address");

                        nb.setContentTitle(txt);

                        nb.setContentText(Order.this.getString("to_address"));

                        nb.setStyle(
                                new NotificationCompat
                                        .BigTextStyle()
                                        .bigText(Order.this.getString("from_address")+"")
                        );

                        nb.setTicker(title+txt);
                        nb.setContentIntent(pendingIntent);
                        nb.setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true);
                        nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        nb.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        nb.setSound(uri);

                        final NotificationManagerCompat notificationManager =
                                NotificationManagerCompat.from(Application.getInstance());

                        // An empty pattern is set after DEFAULT_VIBRATE. The builder keeps both
                        // calls as given.
                        nb.setVibrate(new long[]{});

                        // Without the POST_NOTIFICATIONS grant the lambda returns before notify.
                        // The rest of the listener has already run, so sound, intent and timers
                        // are unaffected.
                        if (ActivityCompat.checkSelfPermission(Application.getInstance(), Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED) {
                             return;
                        }

                        // Uses the fixed id 3, so a newer offer replaces an older one instead of
                        // stacking. The listener below cancels this same id.
                        notificationManager.notify(3, nb.build());

                    });

                }

                // Stops the countdown and both timeouts once the driver is going to the address or
                // the order is final. attainedFinalStatus is evaluated twice in this test.
                mStateAttainedFutures.add ( onAttained(
                        new CbStateQuery() {
                            @Override
                            public boolean isAttained(Model tgt) {
                                Order o = (Order) tgt;
                                Integer status = o.getInteger("status");
                                return ( status != null && status.equals(Order.STATUS_REQUEST_GOING_TO_ADDRESS ) ||
                                        o.attainedFinalStatus() ||
                                        o.attainedFinalStatus());
                            }
                        },
                        new OnAttainedCallback() {
                            @Override
                            public void attained(StateQuery state, Model model) {

                                if ( mFMainTimer != null ) {
                                    mFMainTimer.cancel(true);
                                }
                                if ( mFInitialTimer != null ) {
                                    mFInitialTimer.cancel(true);
                                }
                                if ( mFTimerTick != null ) {
                                    mFTimerTick.cancel(true);
                                }

                            }

                            @Override
                            public void interrupted(StateQuery state, Model model) {

                            }
                        }
                ));

                mStateAttainedFutures.add ( onAttained(
                        new CbStateQuery() {
                            @Override
                            public boolean isAttained(Model tgt) {
                                Order o = (Order)tgt;
                                Integer status = o.getInteger("status");
                                // Matches any non-null status other than STATUS_RECEIVED_BY_CAR.
                                // Accepted, cancelled or timed-out offers all end the offer
                                // display the same way.
                                return ( status != null && !status.equals(Order.STATUS_RECEIVED_BY_CAR));
                            }
                        },
                        new OnAttainedCallback() {
                            @Override
                            public void attained(StateQuery state, Model model) {

                                // Undoes disableShowMessages from above and removes notification 3
                                // on the main thread. If no notification was posted, the cancel
                                // has nothing to remove.
                                Application.getInstance().enableShowMessages();
                                h.post(() -> {
                                    final NotificationManagerCompat notificationManager =
                                            NotificationManagerCompat.from(Application.getInstance());
                                    notificationManager.cancel(3);
                                });
                            }

                            @Override
                            public void interrupted(StateQuery state, Model model) {

                            }
                        }
                ));

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(Application.getInstance());
                // Offer details go out as string extras. Coordinates are stored as strings in the
                // schema and are passed unchanged. A missing column only skips that extra.
                Intent i = new Intent("com.torvirex.taximan.NewOrder");
                try {
                    i.putExtra("orderId", Order.this.getString("remote_id"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }
                try {
                    i.putExtra("fromAddress", Order.this.getString("from_address"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }
                try {
                    i.putExtra("toAddress", Order.this.getString("to_address"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }
                try {
                    i.putExtra("fromLat", Order.this.getString("from_lat"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }
                try {
                    i.putExtra("fromLon", Order.this.getString("from_lon"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }
                try {
                    i.putExtra("toLat", Order.this.getString("to_lat"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }
                try {
                    i.putExtra("toLon", Order.this.getString("to_lon"));
                } catch (NoSuchAttributeException e) {
                    e.printStackTrace();
                }

                // The screen is unlocked before the intent is dispatched, so the receiving screen
                // can show over the lock.
                Application.getInstance().unlockScreen();
                Application.getInstance().dispatchNewOrderIntent(i);

                // Plays the default sound. This connection is not unbound here. The stop paths
                // bind again separately to halt the player.
                Application.getInstance().bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                        PlayerService.LocalBinder binder = (PlayerService.LocalBinder)serviceBinder;
                        PlayerService service = binder.getService();
                        service.playSoundEntry(service.getDefault());

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                }, Context.BIND_AUTO_CREATE);

                // The initial timer is scheduled only when MinutesToArriveConfig reports minutes
                // to arrive. Otherwise only the countdown and main timeout run.
                if ( MinutesToArriveConfig.getInstance().hasMinutesToArrive() ) {

                    // Fires BuildConfig.INITIAL_TIMER_TIMEOUT seconds after the offer arrived. The
                    // countdown's val2 extra reaches 0 at the same moment.
                    mFInitialTimer = getSTPExecutor().schedule(
                            new Runnable() {
                                @Override
                                public void run() {

                                    Integer status = Order.this.getInteger("status");
                                    // Skips the timeout when the order is final, or when its
                                    // status has moved off RECEIVED_BY_CAR and SENT_TO_CAR. A null
                                    // status passes this test and the timeout goes ahead.
                                    if ( Order.this.attainedFinalStatus() || status != null && status != Order.STATUS_RECEIVED_BY_CAR && status != Order.STATUS_SENT_TO_CAR ) {
                                        return;
                                    }

                                    // The current location goes into a LatLng that is passed as
                                    // the last argument of the commit task below.
                                    Location currLoc = Application.getInstance().getLocation();

                                    LatLng ll = new LatLng();
                                    try {
                                        ll.set("lat", currLoc.getLatitude());
                                        ll.set("lng", currLoc.getLongitude());
                                    } catch (NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }

                                    String orderId = "";
                                    try {
                                        orderId = model.getString("remote_id");
                                    } catch (NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }

                                    // Write to local database and commit to server
                                    Database database = Application.getInstance().getDatabase();
                                    try {
                                        database.beginTransaction();

                                        // timer_passed 1 is the mark stored in onInstantiated.
                                        // When it is present the transaction is rolled back and
                                        // the method returns, with nothing saved and nothing sent.
                                        if ( Order.this.has("timer_passed") && Order.this.getInteger("timer_passed").equals(1)) {
                                            database.rollback();
                                            return;
                                        } else {
                                            // Stores the initial-timeout mark locally before the
                                            // server change is tried. Equality with a copy that
                                            // lacks this mark then fails.
                                            Order.this.set("timer_passed", INITIAL_TIMER_TIMEDOUT);
                                        }
                                        Order.this.save();
                                        database.commit();

                                        // Same endpoint as the receipt commit, with 8 and 24
                                        // passed through. DesiredState runs against the task's
                                        // copy of model.
                                        DbCommitTask2 tsk = new DbCommitTask2(Application.getInstance(), "/order/" + orderId + "/statusv2",
                                                8, 24, new DbCommitTask2.DesiredState() {
                                            @Override
                                            public boolean tryAttain() {
                                                DbCommitTask2 tsk = getTask();
                                                try {
                                                    Order order = (Order) tsk.ref(model);
                                                    Session session = (Session) tsk.ref(Application.getInstance().getSession());
                                                    if (Application.getInstance().isMine(order)) {
                                                        // The status becomes
                                                        // STATUS_CANCELLED_DRIVER_NO_RESPONSE only for this
                                                        // user's copy, with timer_passed set and not 1, and
                                                        // with status still STATUS_RECEIVED_BY_CAR. In any
                                                        // other case the copy is left unchanged and true is
                                                        // still returned.
                                                        if (order.has("timer_passed") && !order.getInteger("timer_passed").equals(1)) {
                                                            if (order.getLong("status") == Order.STATUS_RECEIVED_BY_CAR) {
                                                                order.set("status", Order.STATUS_CANCELLED_DRIVER_NO_RESPONSE);
                                                            }
                                                        }
                                                    }
                                                    return true;
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }

                                                return false;
                                            }
                                        }, new DbCommitTask2.Result() {
                                            @Override
                                            public void onChangesAccepted() {
                                                Log.d(Order.TAG, "d1");
                                            }

                                            @Override
                                            public void onChangesRejected() {
                                                Log.d(Order.TAG, "d2");
                                            }

                                            @Override
                                            public void onFailure() {
                                                Log.d(Order.TAG, "d3");
                                            }

                                            @Override
                                            public void onFinally() {
                                                // Whatever the result of the commit, the offer sound
                                                // is stopped and reset. The service is unbound once
                                                // that is done.
                                                Log.d(Order.TAG, "d4");
                                                Application.getInstance().bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {

                                                    @Override
                                                    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                                                        PlayerService.LocalBinder binder = (PlayerService.LocalBinder) serviceBinder;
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
                                        }, ll);

                                        tsk.tryCommit();

                                    } catch (NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    } catch (Database.Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            database.finalizeTransaction();
                                        } catch (NoSuchAttributeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            },
                            BuildConfig.INITIAL_TIMER_TIMEOUT,
                            TimeUnit.SECONDS);

                }

                // Seconds until the main timeout. It is read once per cycle and captured by both
                // the tick and the main timer.
                final Integer mainTimeout = Application.getInstance().getSettings().getOrderTimeoutInterval();
                // A mutable box, because the tick Runnable must count down a value it cannot
                // reassign as a captured local.
                final Wrapper<Integer> val = new Wrapper<Integer>(mainTimeout);
                // Ticks start immediately and repeat each second until cancelled, either by the
                // main timer or by the listeners that cancel mFTimerTick.
                mFTimerTick = getSTPExecutor().scheduleAtFixedRate(
                        new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Application.getInstance());
                                Intent in = new Intent("com.torvirex.taximan.intent.NewOrderTimerTick");
                                // val is the full countdown in seconds, starting at mainTimeout on
                                // the first tick.
                                in.putExtra("val", Long.valueOf(val.get()));
                                // val2 counts down to the initial timeout. For example, with
                                // mainTimeout 60 and INITIAL_TIMER_TIMEOUT 20, the first tick
                                // sends 60 - 40 = 20, and val2 reaches 0 twenty ticks later, at
                                // val 40.
                                in.putExtra("val2", Long.valueOf(val.get()) - (mainTimeout - BuildConfig.INITIAL_TIMER_TIMEOUT));
                                try {
                                    in.putExtra("orders_id", model.getLong("rowid"));
                                } catch (NoSuchAttributeException e) {
                                    e.printStackTrace();
                                }
                                // Decremented after the extras are filled and before the
                                // broadcast. The sent values are therefore the ones from before
                                // this tick.
                                val.set(val.get()-1);
                                lbm.sendBroadcast(in);
                            }
                        }, 0, 1, TimeUnit.SECONDS );

                // Fires mainTimeout seconds after the offer arrived. Its first step stops the
                // countdown so no tick follows the timeout.
                mFMainTimer = getSTPExecutor().schedule(
                        new Runnable() {
                            @Override
                            public void run() {

                                mFTimerTick.cancel(true);

                                Integer status = Order.this.getInteger("status");
                                // Same guard as the initial timer. An order that was accepted or
                                // finished during the countdown is left alone.
                                if ( Order.this.attainedFinalStatus() || status != null && status != Order.STATUS_RECEIVED_BY_CAR && status != Order.STATUS_SENT_TO_CAR ) {
                                    return;
                                }

                                Database database = null;
                                String orderId = "";

                                try {
                                    orderId = model.getString("remote_id");
                                } catch (NoSuchAttributeException e) {
                                }

                                database = Application.getInstance().getDatabase();
                                try {
                                    database.beginTransaction();

                                    // Unlike the initial timer, the main timeout writes its mark
                                    // even when timer_passed is already 1.
                                    Order.this.set("timer_passed", MAIN_TIMER_TIMEDOUT);
                                    Order.this.save();
                                    database.commit();
                                } catch (NoSuchAttributeException e) {
                                    e.printStackTrace();
                                } catch (Database.Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        database.finalizeTransaction();
                                    } catch (NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The 2, 2 pair is passed through to DbCommitTask2. The change
                                // requested is the driver-no-response cancellation of a
                                // still-received order.
                                DbCommitTask2 ct = new DbCommitTask2(Application.getInstance(), "/order/"+orderId+"/statusv2",
                                        2, 2, new DbCommitTask2.DesiredState() {
                                    @Override
                                    public boolean tryAttain() {
                                        try {
                                            DbCommitTask2 tsk = getTask();
                                            Session session = (Session)tsk.ref(Application.getInstance().getSession());
                                            Order order = (Order)tsk.ref(model);
                                            Integer status = order.getInteger("status");
                                            // Only STATUS_RECEIVED_BY_CAR is replaced. There is no
                                            // isMine or timer_passed test on this path.
                                            if ( status != null && status.equals(Order.STATUS_RECEIVED_BY_CAR ) ) {
                                                order.set("status", Order.STATUS_CANCELLED_DRIVER_NO_RESPONSE);
                                            }

                                            return true;
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                }, new DbCommitTask2.Result() {
                                    @Override
                                    public void onChangesAccepted() {
                                        Log.d(Order.TAG, "d1");
                                    }

                                    @Override
                                    public void onChangesRejected() {
                                        Log.d(Order.TAG, "d2");
                                    }

                                    @Override
                                    public void onFailure() {
                                        Log.d(Order.TAG, "d3");
                                    }

                                    @Override
                                    public void onFinally() {
                                        // As in the initial timer, the offer sound is stopped in
                                        // onFinally however the commit ended.
                                        Log.d(Order.TAG, "d4");
                                        Application.getInstance().bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {

                                            @Override
                                            public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                                                PlayerService.LocalBinder binder = (PlayerService.LocalBinder)serviceBinder;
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
                                } );
                                ct.tryCommit();
                            }
                        }, mainTimeout, TimeUnit.SECONDS);
            }

            @Override
            public void interrupted(StateQuery state, Model model) {

            }

        }));

        ///ALTHOUGH BELOW IS NOT DELIVERED, IT SIGNALS RECEIPT OF A FINAL STATUS CHANGE AND HENCE THE END OF
        //THE STATE CYCLE LEG FOR A GIVEN AN ORDER
        mStateAttainedFutures.add ( onAttained(
                new CbStateQuery() {
            @Override
            public boolean isAttained(Model tgt) {
                Order o = (Order)tgt;
                return o.attainedFinalStatus();
            }
        },
                new OnAttainedCallback() {
            @Override
            public void attained(StateQuery state, Model model) {
                // Cancels all timers and listener futures, the one for this callback included. The
                // order is then released from the Order store, so its cycle has ended.
                resetStateCycle();
                Log.d("com.torvirex.taximan.Dbg1", "attained final status"+Order.this);
                Application.getInstance().getDatabase().getStore(Order.class).release(Order.this);
            }

            @Override
            public void interrupted(StateQuery state, Model model) {

            }
        }
        ));

        // Plays the cancellation sound for the three statuses that attainedCxldStatus accepts.
        // Other final statuses reach the stop-sound listener below instead.
        mStateAttainedFutures.add ( onAttained(
                new CbStateQuery() {
                    @Override
                    public boolean isAttained(Model tgt) {
                        Order o = (Order)tgt;
                        return o.attainedCxldStatus();
                    }
                },
                new OnAttainedCallback() {
                    @Override
                    public void attained(StateQuery state, Model model) {

                        Application.getInstance().bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {

                            @Override
                            public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                                PlayerService.LocalBinder binder = (PlayerService.LocalBinder)serviceBinder;
                                PlayerService service = binder.getService();
                                service.playSoundEntry("ordercancelled");
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        }, Context.BIND_AUTO_CREATE);

                    }

                    @Override
                    public void interrupted(StateQuery state, Model model) {

                    }
                }
        ));

        mStateAttainedFutures.add ( onAttained(
                new CbStateQuery() {
                    @Override
                    public boolean isAttained(Model tgt) {
                        Order o = (Order)tgt;
                        Integer status;
                        try {
                            status = tgt.getInteger("status");
                            // Covers every known non-null status that is neither a cancellation
                            // nor STATUS_RECEIVED_BY_CAR. For example, status 10 (driver no
                            // response) stops the player here, while status 7 plays the cancel
                            // sound above.
                            return status != null && !o.attainedCxldStatus() && status != STATUS_RECEIVED_BY_CAR;
                        } catch (NoSuchAttributeException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                },
                new OnAttainedCallback() {
                    @Override
                    public void attained(StateQuery state, Model model) {

                        // Binds only long enough to stop and reset the player, then unbinds from
                        // inside onServiceConnected.
                        Application.getInstance().bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {

                            @Override
                            public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                                PlayerService.LocalBinder binder = (PlayerService.LocalBinder)serviceBinder;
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
                    public void interrupted(StateQuery state, Model model) {

                    }
                }
        ));

        // Exact-match listener for STATUS_REQUEST_GOING_TO_ADDRESS. It stops all three timers
        // before choosing whether to play a sound.
        mStateAttainedFutures.add(onAttained(
                new AttrStateQuery("status", STATUS_REQUEST_GOING_TO_ADDRESS),
                new OnAttainedCallback() {
            @Override
            public void attained(StateQuery state, Model model) {

                if ( mFInitialTimer != null ) {
                    mFInitialTimer.cancel(true);
                }

                if ( mFMainTimer != null ) {
                    mFMainTimer.cancel(true);
                }

                if ( mFTimerTick != null ) {
                    mFTimerTick.cancel(true);
                }

                // The plot sound plays only when the status recorded in onInstantiated was already
                // STATUS_REQUEST_GOING_TO_ADDRESS. After resetStateCycle this field is 0, and the
                // comparison is false.
                if ( Order.this.mInitialStatus == Order.STATUS_REQUEST_GOING_TO_ADDRESS ) {

                    Application.getInstance().bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
                            PlayerService.LocalBinder binder = (PlayerService.LocalBinder)serviceBinder;
                            PlayerService service = binder.getService();
                            service.playSoundEntry("neworder_plot_notification");

                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    }, Context.BIND_AUTO_CREATE);

                }

            }

            @Override
            public void interrupted(StateQuery state, Model model) {

            }
        } ));

        Log.d("com.torvirex.taximan.Dbg1", "Listeners for order setup");
        return;
    }

    /**
     * The timers in newStateCycle schedule through this getter rather than reading the field
     * directly.
     */
    protected ScheduledThreadPoolExecutor getSTPExecutor() { return mSTPExecutor; }

    /**
     * For this user's orders, true only for statuses 6, 7, 9, 10, 14 and 15; a null or missing
     * status gives false. Orders isMine rejects give true even when their status is null.
     */
    public boolean attainedFinalStatus() {
        boolean result = false;
        Integer st;

        try {
            st = this.getInteger("status");
            if ( Application.getInstance().isMine(this) ) {
                if ( st == null ) {
                    return result;
                }

                if ( st.equals(Order.STATUS_CANCELLED_BY_CLIENT) ||
                        st.equals(Order.STATUS_CANCELLED_BY_DRIVER) ||
                        st.equals(Order.STATUS_CANCELLED_DRIVER_NO_RESPONSE) ||
                        st.equals(Order.STATUS_NO_CAR_FOUND_FINAL) ||
                        st.equals(Order.STATUS_DELIVERED) ||
                        st.equals(STATUS_CANCELLED_BY_DRIVERS_REQUEST) ) {

                    result = true;
                }
            } else {
                // Orders that are not ours are always treated as finished
                result = true;
            }
        } catch (NoSuchAttributeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ownership is not checked. True only for statuses 7, 14 and 15, which are a subset of the
     * final statuses. Null status or a missing column gives false.
     */
    public boolean attainedCxldStatus() {
        boolean result = false;
        Integer status;

        try {
            status = getInteger("status");

            if ( status == null ) return result;

            if ( status.equals(STATUS_CANCELLED_BY_CLIENT) ||
                    status.equals(STATUS_NO_CAR_FOUND_FINAL) ||
                    status.equals(Order.STATUS_CANCELLED_BY_DRIVERS_REQUEST) ) {

                result = true ;
            }

        } catch (NoSuchAttributeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Any exception reading remote_id gives -1. A stored null is returned as null.
     */
    public Long getId() {
        try {
            return this.getLong("remote_id");
        } catch ( Exception e ){
            return -1L;
        }
    }

    /**
     * Returns -1 when the status column cannot be read. A stored null comes back as null.
     */
    public Integer getStatus() {
        try {
            return this.getInteger("status");
        } catch ( Exception e ){
            return -1;
        }
    }

    /**
     * Column layout of the orders table. The attribute names used throughout this class must match
     * these column names.
     */
    public static class Schema extends EntitySchema<Order> {

        public Schema() {
            super(Order.class);
            // rowid is the local key sent as orders_id in the countdown broadcast. remote_id is
            // the server id used in the commit paths.
            addPrimaryKeyColumn(new Column<Long>("rowid", Long.class));
            addColumn(new Column<Long>("remote_id", Long.class));
            addColumn(new Column<Integer>("status", Integer.class));
            addColumn(new Column<Long>("driver", Long.class));
            addColumn(new Column<Long>("vehicle", Long.class));
            addColumn(new Column<Long>("version", Long.class));
            addColumn(new Column<Long>("ts", Long.class));
            addColumn(new Column<Long>("ts_local", Long.class));
            addColumn(new Column<Long>("seconds_arrive", Long.class));
            addColumn(new Column<Long>("minutes_arrive", Long.class));
            addColumn(new Column<Long>("timer_start", Long.class));
            addColumn(new Column<Long>("timer_current", Long.class));
            addColumn(new Column<Integer>("timer_passed", Integer.class));

            // Coordinates are kept as strings and passed unchanged into the offer intent extras.
            addColumn(new Column<String>("from_lat", String.class));
            addColumn(new Column<String>("from_lon", String.class));
            addColumn(new Column<String>("to_lat", String.class));
            addColumn(new Column<String>("to_lon", String.class));

            addColumn(new Column<String>("from_address", String.class));
            addColumn(new Column<String>("to_address", String.class));

            addColumn(new Column<String>("phone", String.class));
            addColumn(new Column<Float>("price", Float.class));
            addColumn(new Column<Float>("distance", Float.class));

            addColumn(new Column<Integer>("has_voucher", Integer.class));
            addColumn(new Column<Integer>("client_capabilities", Integer.class));
            addColumn(new Column<String>("payment_status", String.class));
            addColumn(new Column<Integer>("flags1", Integer.class));
            addColumn(new Column<String>("added_on", String.class));

            // Table that backs the Database store this class releases orders from on a final
            // status.
            setTableName("orders");
        }
    }

}
