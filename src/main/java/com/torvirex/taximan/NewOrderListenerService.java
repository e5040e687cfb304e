/*
 * Runs a ZeroMQ subscriber on a background thread that receives order messages from a remote host
 * and turns them into app broadcasts, server status posts and saved order details. onCreate builds
 * the wake lock and the listener Runnable once. onStartCommand maps each action to startListener,
 * stopListener, restartListener or stopSelf, and runs the blocking ones off the caller's thread.
 * startListener and stopListener share mListenerThread, mZMQContext and mWakeLock and guard them
 * with mThreadLock. The listener loop polls the socket, counts every received frame as a
 * heartbeat, and ends with a LostHeartbeat broadcast when a heartbeat window passes with too few
 * frames.
 */
package com.torvirex.taximan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import ext.Lock;

import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * Maintains connection with ZMQ, receives messages and sends notifications to
 * the application.
 */
public class NewOrderListenerService extends Service {

    private static final String TAG = "NewOrderListenerService";
    /**
     * Subscriber socket, re-created from mZMQContext on each run of the listener Runnable.
     */
    private ZMQ.Socket mSubscriber;
    /**
     * Length in milliseconds of one heartbeat window. When a poll times out and more than 70000 ms
     * have passed since mHbStartMillis, the frame count for that window is checked.
     */
    private static final int HEARTBEAT_INTERVAL = 70000;
    /**
     * Fewest frames a window must contain. With 1, only a window with zero received frames counts
     * as a lost heartbeat.
     */
    private static final int HEARTBEAT_MIN_ACCEPTABLE_RATE = 1;
    /**
     * Milliseconds each poll waits. A quiet socket reaches the heartbeat check about every 10 s,
     * so a silent link is noticed roughly 70 to 80 s after its window started.
     */
    private static final int POLL_TIMEOUT = 10000;
    /**
     * Highest seq accepted from a NewOrder message. It starts at -1, so the first NewOrder with
     * seq 0 or more is accepted. It is kept across listener runs for the life of this service
     * instance.
     */
    private long mSeq = -1;
    /**
     * Set from each start intent's Restartable extra. It decides START_STICKY versus
     * START_NOT_STICKY, and whether a restart broadcast goes out after a lost heartbeat or in
     * onDestroy.
     */
    private boolean mRestartable;
    /**
     * Start time in ms of the current heartbeat window.
     */
    private long mHbStartMillis;
    /**
     * Frames received in the current window, heartbeats and messages alike. It is reset to 0 each
     * time a window closes with enough frames.
     */
    private int mHbCount = 0;
    /**
     * Listener body built once in onCreate. It stays null when the build's notification method is
     * DISABLED.
     */
    private Runnable mListenerRunnable;
    /**
     * Partial wake lock held while a listener thread runs. Reference counting is off, so a single
     * release frees it however many acquire calls came before.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Makes checking and replacing mListenerThread in startListener and stopListener one step, so
     * the two never interleave.
     */
    private Lock mThreadLock = new Lock();
    /**
     * Thread currently running mListenerRunnable, or the last one that did.
     */
    private Thread mListenerThread;
    private boolean mCloseSubscriberRequired = false;
    /**
     * Context of the current listener run. stopListener terminates it from another thread so that
     * blocking socket calls in the loop fail with ETERM, which the loop handles by cleaning up and
     * returning.
     */
    private ZMQ.Context mZMQContext;
    /**
     * Intent actions read by onStartCommand. A null action is treated like ACTION_START_LISTENER.
     */
    public static String ACTION_START_LISTENER =
            "com.torvirex.taximan.NewOrderListenerService.STARTLISTENER";
    public static String ACTION_STOP_LISTENER =
            "com.torvirex.taximan.NewOrderListenerService.STOPLISTENER";
    public static String ACTION_RESTART_LISTENER =
            "com.torvirex.taximan.NewOrderListenerService.RESTARTLISTENER";
    public static String ACTION_DESTROY_SERVICE =
            "com.torvirex.taximan.NewOrderListenerService.DESTROY";

    /**
     * The wake lock and listener body are built only when the build's notification method is not
     * DISABLED. Otherwise mWakeLock and mListenerRunnable stay null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!BuildConfig.NotificationMethod.equals("DISABLED")) {

            // Power manager
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZMQ Wake Lock");
            mWakeLock.setReferenceCounted(false);

            mListenerRunnable = new Runnable() {
                // Runs on the listener thread started by startListener. Each run builds a new
                // context and socket, connects, and subscribes. It then loops on poll until an
                // interrupt, an error, context termination or a lost heartbeat ends it. The
                // cleanup paths close the socket before terminating the context.
                public synchronized void run() {


                    // The runtime setting can differ from the build setting. When it is not ZMQ
                    // pub-sub, the run ends at once without creating a socket, and the thread
                    // wrapper in startListener still releases the wake lock.
                    if (Application.getInstance().getNotificationMethod() !=
                            Application.NotificationMethod.ZMQ_PUBSUB) {
                        return;
                    }
                    Log.d(TAG, "ZMQ: Acquired wake lock.");
                    Log.d(TAG, "ZMQ: Re-creating zeromq mContext/socket");

                    // Uses one I/O thread. A new context is made per run because the previous run
                    // or stopListener terminated the old one.
                    mZMQContext = ZMQ.context(1);
                    mSubscriber = mZMQContext.socket(ZMQ.SUB);

                    CharSequence host = getResources().getText(R.string.remote_host);
                    CharSequence port = getResources().getText(R.string.zmq_neworder_listener_port);
                    // Linger 0 makes close discard pending data instead of waiting on it, so the
                    // context term that follows does not block on this socket.
                    mSubscriber.setLinger(0);
                    try {
                        mSubscriber.connect("tcp://" + host + ":" + port);
                    } catch (Throwable t1) {
                        Log.d(TAG, "Failed to connect() sub socket");
                        t1.printStackTrace();
                        try {
                            mSubscriber.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mZMQContext.term();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // The per-user subscription needs the stored user id. With no id, the run
                    // skips the loop and tears the socket down.
                    SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs", Context.MODE_PRIVATE);
                    String userId = prefs.getString("id", "");
                    // Topic H carries heartbeats. SUB matching is by prefix, so the user id
                    // subscription below receives every message whose topic begins with that id.
                    mSubscriber.subscribe("H".getBytes());
                    // With an id, the run subscribes to it, registers the socket in a one-slot
                    // poller, opens the first heartbeat window at the current time, and starts a
                    // message sync before entering the loop.
                    if (!userId.equals("")) {
                        // subscribe for UserId
                        mSubscriber.subscribe(userId.getBytes());

                        // Create the pollers
                        ZMQ.Poller itemsPoller = new ZMQ.Poller(1);
                        itemsPoller.register(mSubscriber, ZMQ.Poller.POLLIN);

                        //Start HB time now as in the beginning we don't expect to get anything
                        mHbStartMillis = System.currentTimeMillis();
                        //Sync now
                        new MessageSyncWSAsyncTask(NewOrderListenerService.this, 10).execute();

                        // The loop ends by itself only when this thread is interrupted, which
                        // stopListener does after terminating the context.
                        while (!Thread.currentThread().isInterrupted()) {
                            String msg;
                            int retVal;
                            Log.d(TAG, "ZMQ: Poll for a new request");
                            try {
                                // Returns the number of ready sockets, or 0 after POLL_TIMEOUT ms
                                // with nothing to read. A throw here, for example after the
                                // context is terminated, ends the run.
                                retVal = itemsPoller.poll(POLL_TIMEOUT);
                                Log.d(TAG, "ZMQ: Poll status: " + retVal);
                            } catch (Throwable t) {
                                t.printStackTrace();
                                // clean up
                                try {
                                    mSubscriber.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    mZMQContext.term();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // -1 is the poller's error result and is handled like a throw.
                            if (retVal == -1) {
                                //error occured
                                // clean up
                                try {
                                    mSubscriber.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    mZMQContext.term();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            // Slot 0 is the subscriber. No input there means the poll timed out,
                            // which sends control to the heartbeat check in the else branch.
                            if (itemsPoller.pollin(0)) {
                                try {
                                    // Reads one frame as a string. trim drops surrounding
                                    // whitespace so that a bare heartbeat compares equal to H.
                                    msg = mSubscriber.recvStr(0).trim();
                                    Log.d(TAG, "ZMQ: New request for me ");
                                } catch (ZMQException e) {
                                    // ETERM means the context was terminated, as stopListener
                                    // does. Other ZMQ errors also end the run, while any other
                                    // throwable only skips this frame.
                                    if (e.getErrorCode() == ZMQ.Error.ETERM.getCode()) {
                                        try {
                                            mSubscriber.close();
                                        } catch (Exception e2) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            mZMQContext.term();
                                        } catch (Exception e2) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                    e.printStackTrace();
                                    return;
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    continue;
                                }

                                //Post hb to activity
                                Intent heartbeatIntent = new Intent("com.torvirex.taximan.intent.Heartbeat");
                                // Every received frame, heartbeat or not, is broadcast as a
                                // heartbeat to this app's package only and counted toward the
                                // current window.
                                heartbeatIntent.setPackage(Application.getInstance().getPackageName());
                                sendBroadcast(heartbeatIntent);
                                mHbCount++;
                                // A heartbeat carries nothing else. Any other frame is expected to
                                // be a topic, a space, then URL-encoded JSON.
                                if (msg.equals("H")) {
                                    Log.d(TAG, "ZMQ: Heartbeat");
                                } else {
                                    Log.d(TAG, "ZMQ: New Message");
                                    //Handle message
                                    try {
                                        // For a frame like "42 <encoded json>", the first token is
                                        // topic 42. nextToken with an empty delimiter set then
                                        // returns the rest of the string, leading space included,
                                        // which trim removes before URL-decoding.
                                        final StringTokenizer tok = new StringTokenizer(msg, " ");
                                        // skip the topic
                                        tok.nextToken();
                                        String json = URLDecoder.decode(tok.nextToken("").trim(), "UTF-8");
                                        final JSONObject payloadJSON = new JSONObject(json);
                                        // seq is required: a payload without it throws
                                        // JSONException and is dropped by the outer catch.
                                        // MessageId and orderId are optional and default to empty
                                        // strings.
                                        final long seq = payloadJSON.getLong("seq");
                                        String msgId = "";
                                        try {
                                            msgId = payloadJSON.getString("MessageId");
                                        } catch (JSONException e) {

                                        }
                                        // NewOrder messages are checked against mSeq. Every other
                                        // message is handled as CancelOrder, MessageSync or
                                        // ignored.
                                        if (msgId.equals("NewOrder")) {
                                            String orderId = "";
                                            try {
                                                orderId = payloadJSON.getString("orderId");
                                            } catch (JSONException e) {

                                            }
                                            // A repeated or older order, for example seq 5 when
                                            // mSeq is already 5, is not shown to the user. The
                                            // server gets an OutOfSync status post with the device
                                            // position instead, and mSeq stays unchanged.
                                            if (seq <= mSeq) {
                                                // out of sync
                                                Log.d(TAG, "Skipping extraneous message: " + payloadJSON.toString());
                                                final String finalOrderId = orderId;
                                                // The helper hands a location to onResult. The
                                                // status post is built inside that callback so it
                                                // carries whatever position arrives.
                                                FusedLastLocHelper fusedLastLocHelper = new FusedLastLocHelper(NewOrderListenerService.this, new FusedLastLocHelper.LocationCallbacks() {
                                                    @Override
                                                    public void onResult(Location... location) {
                                                        String lat = "";
                                                        String lon = "";
                                                        // An empty array or a null first entry leaves both
                                                        // coordinates as empty strings; the post is still
                                                        // sent.
                                                        if (location.length > 0 && location[0] != null) {
                                                            lat = "" + location[0].getLatitude();
                                                            lon = "" + location[0].getLongitude();
                                                        }
                                                        GenericPOSTWSAsyncTask wsTask;
                                                        JSONObject updateMsg = new JSONObject();
                                                        try {
                                                            updateMsg.put("MessageId", "OutOfSync");
                                                            updateMsg.put("OrderId", finalOrderId);
                                                            updateMsg.put("Latitude", lat);
                                                            updateMsg.put("Longitude", lon);
                                                            wsTask = new GenericPOSTWSAsyncTask(NewOrderListenerService.this);
                                                            // POSTs the JSON body to the order's status path.
                                                            // For orderId 17 this is /order/17/status, and an
                                                            // empty orderId gives /order//status.
                                                            wsTask.execute("/order/" + finalOrderId + "/status", updateMsg.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });


                                            } else {
                                                // Both hold orderId in final locals that the nested
                                                // callbacks below can capture.
                                                final String finalOrderId1 = orderId;
                                                final String finalOrderId = orderId;
                                                // A new order first reports RemoteSync with the
                                                // device position. Only a successful post leads to
                                                // the NewOrder broadcast.
                                                FusedLastLocHelper fusedLastLocHelper = new FusedLastLocHelper(NewOrderListenerService.this, new FusedLastLocHelper.LocationCallbacks() {
                                                    @Override
                                                    public void onResult(Location... location) {
                                                        String lat = "";
                                                        String lon = "";
                                                        if (location.length > 0 && location[0] != null) {
                                                            lat = "" + location[0].getLatitude();
                                                            lon = "" + location[0].getLongitude();
                                                        }

                                                        GenericPOSTWSAsyncTask wsTask;
                                                        JSONObject updateMsg = new JSONObject();
                                                        try {
                                                            updateMsg.put("MessageId", "RemoteSync");
                                                            updateMsg.put("Id", finalOrderId);
                                                            updateMsg.put("Latitude", lat);
                                                            updateMsg.put("Longitude", lon);
                                                            wsTask = new GenericPOSTWSAsyncTask(NewOrderListenerService.this, new BaseSrvAsyncTask.OnPostExecCallback() {
                                                                @Override
                                                                public void onPostExecute(Boolean bresult) {
                                                                    if (!bresult) {
                                                                        Log.d(TAG, "OrderRepresentation sync failed");
                                                                    } else {
                                                                        Intent intentNewOrder;
                                                                        try {

                                                                            intentNewOrder = new Intent("com.torvirex.taximan.intent.NewOrder");
                                                                            intentNewOrder.setPackage(Application.getInstance().getPackageName());
                                                                            // If any field is missing, getString or getJSONArray
                                                                            // throws JSONException. Because commit and
                                                                            // sendBroadcast come last, neither the preference
                                                                            // write nor the broadcast happens in that case.
                                                                            intentNewOrder.putExtra("userId", payloadJSON.getString("userId"));
                                                                            SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs", 0);
                                                                            intentNewOrder.putExtra("orderId", finalOrderId1);
                                                                            intentNewOrder.putExtra("fromAddress", payloadJSON.getString("fromAddress"));
                                                                            intentNewOrder.putExtra("toAddress", payloadJSON.getString("toAddress"));
                                                                            final JSONArray fromLatLon = payloadJSON.getJSONArray("fromLatLon");
                                                                            final JSONArray toLatLon = payloadJSON.getJSONArray("toLatLon");
                                                                            intentNewOrder.putExtra("fromLat", fromLatLon.getString(0));
                                                                            intentNewOrder.putExtra("fromLon", fromLatLon.getString(1));
                                                                            intentNewOrder.putExtra("toLat", toLatLon.getString(0));
                                                                            intentNewOrder.putExtra("toLon", toLatLon.getString(1));


                                                                            SharedPreferences.Editor editor = prefs.edit();
                                                                            editor.putString("orderId", finalOrderId1);
                                                                            editor.putString("fromAddress", payloadJSON.getString("fromAddress"));
                                                                            editor.putString("toAddress", payloadJSON.getString("toAddress"));
                                                                            editor.putString("fromLat", fromLatLon.getString(0));
                                                                            editor.putString("fromLon", fromLatLon.getString(1));
                                                                            editor.putString("toLat", toLatLon.getString(0));
                                                                            editor.putString("toLon", toLatLon.getString(1));
                                                                            // commit writes synchronously before the broadcast
                                                                            // goes out, so a receiver that reads these
                                                                            // preferences sees the new order.
                                                                            editor.commit();
                                                                            NewOrderListenerService.this.sendBroadcast(intentNewOrder);


                                                                        } catch (JSONException e) {
                                                                            Log.d(TAG, "OrderRepresentation sync failed (JSONException while sending broadcast):" + e.getMessage());
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            wsTask.execute("/order/" + finalOrderId + "/status", updateMsg.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });

                                                // mSeq is updated as soon as the message is
                                                // accepted, whether or not the location callback or
                                                // the post has finished. A later message with the
                                                // same seq is therefore treated as out of sync even
                                                // if this sync fails.
                                                mSeq = seq;
                                            }
                                        } else {
                                            Intent intentCancelorder;
                                            // CancelOrder requires orderId. Without it, getString
                                            // throws and no broadcast is sent.
                                            if (msgId.equals("CancelOrder")) {
                                                intentCancelorder = new Intent("com.torvirex.taximan.intent.CancelOrder");
                                                intentCancelorder.putExtra("orderId", payloadJSON.getString("orderId"));
                                                intentCancelorder.setPackage(Application.getInstance().getPackageName());
                                                NewOrderListenerService.this.sendBroadcast(intentCancelorder);
                                            } else if (msgId.equals("MessageSync")) {
                                                //Sync now
                                                new MessageSyncWSAsyncTask(NewOrderListenerService.this, 10).execute();
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // Any failure while parsing or handling one message is
                                        // logged, and the loop keeps polling.
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // Runs only on poll timeouts, so while the socket is quiet the
                                // window is checked at most once per POLL_TIMEOUT.
                                long nowInMillis = System.currentTimeMillis();

                                // Example: the window starts at t=0 and a timeout comes at
                                // t=80000, so 0+70000 < 80000 holds. With mHbCount 0 the heartbeat
                                // is lost; with 1 or more, the window restarts at t=80000.
                                if (mHbStartMillis + HEARTBEAT_INTERVAL < nowInMillis) {
                                    if (mHbCount < HEARTBEAT_MIN_ACCEPTABLE_RATE) {
                                        //Stop listener
                                        Intent intent = new Intent("com.torvirex" +
                                                ".taximan.intent.LostHeartbeat");
                                        intent.setPackage(Application.getInstance().getPackageName());
                                        NewOrderListenerService.this.sendBroadcast(intent);

                                        // clean up
                                        try {
                                            mSubscriber.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            mZMQContext.term();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (mRestartable) {
                                            //In restart mode, instead of spinning up a new
                                            // runnable, spin up a new service.
                                            Intent listenerRestartIntent = new Intent("NewOrderListenerService2Restart");

                                            NewOrderListenerService.this.sendBroadcast(listenerRestartIntent);
                                        }
                                        // Whether or not a restart was requested, the run ends
                                        // here, and the thread wrapper releases the wake lock.
                                        return;
                                    }
                                    // Enough frames arrived, so a new window starts now with a
                                    // zero count.
                                    mHbCount = 0;
                                    mHbStartMillis = nowInMillis;
                                }

                            }
                        }
                    } else {
                        // Reached only when no user id is stored.
                        Log.d(TAG, "Error setting up new order listener");
                        try {
                            mSubscriber.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            mZMQContext.term();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    /**
     * A null intent, as Android passes on a sticky restart, keeps the previous mRestartable and
     * starts the listener. Start and stop run on new threads because both may wait on mThreadLock,
     * and stopListener also joins the listener thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // A missing extra defaults to true, so a plain start intent makes the service sticky.
            mRestartable = intent.getBooleanExtra("Restartable", true);
        }
        if (action == null || action.equals(ACTION_START_LISTENER)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NewOrderListenerService.this.startListener();
                }
            }).start();

        } else if (action.equals(ACTION_STOP_LISTENER)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NewOrderListenerService.this.stopListener();
                }
            }).start();

        } else if (action.equals(ACTION_RESTART_LISTENER)) {
            // restartListener already creates its own thread.
            restartListener();
        } else if (action.equals(ACTION_DESTROY_SERVICE)) {
            //No need to restart the listener; the service is going away
            mRestartable = false;
            // stopSelf leads to onDestroy, which stops the listener. With mRestartable false,
            // onDestroy sends no restart broadcast.
            stopSelf();
        }

        // If we get killed, after returning from here, restart
        return mRestartable ? START_STICKY : START_NOT_STICKY;
    }

    /**
     * Stop and start run in order on one new thread, so the start waits until stopListener has
     * joined the old listener thread.
     */
    protected void restartListener() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ZMQ: Restarting listener.");
                NewOrderListenerService.this.stopListener();
                NewOrderListenerService.this.startListener();
            }
        }).start();
    }

    /**
     * A thread is started only if none exists, the last one terminated, or it was interrupted;
     * otherwise the call does nothing. The wake lock is acquired before start and released in the
     * thread's finally, so it is held for the whole run, including the early return when ZMQ
     * notifications are off.
     */
    protected void startListener() {
        try {
            mThreadLock.lock();
            if (mListenerThread == null || mListenerThread.getState() == Thread.State.TERMINATED ||
                    mListenerThread.isInterrupted()) {
                mListenerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mListenerRunnable.run();
                        } finally {
                            mWakeLock.release();
                        }
                    }
                });
                mWakeLock.acquire();
                mListenerThread.start();
            }
            mThreadLock.unlock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no listener thread is live. Otherwise a helper thread terminates the
     * current context, interrupts and joins the listener thread, then releases the wake lock. The
     * caller joins that helper while holding mThreadLock, so it returns only after the run has
     * ended, and startListener cannot start a new run in between.
     */
    protected void stopListener() {
        try {
            mThreadLock.lock();
            if (mListenerThread == null || mListenerThread.getState() == Thread.State.TERMINATED ||
                    mListenerThread.isInterrupted()) {
                mThreadLock.unlock();
                return;
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Terminating the context first makes a poll or receive that is blocked in
                        // the listener fail, so the listener can leave it before the join below.
                        mZMQContext.term();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    try {
                        mListenerThread.interrupt();
                        // join waits until the run, including its own socket cleanup and the
                        // wrapper's wake lock release, has finished.
                        mListenerThread.join();
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                    try {
                        mWakeLock.release();
                        Log.d(TAG, "ZMQ: Released the wake lock.");
                    } catch (Throwable t) {
                        Log.d(TAG, "ZMQ: Failed to release wake lock.");
                        t.printStackTrace();
                    }
                    Log.d(TAG, "ZMQ: Stopped the listener.");
                }
            });

            thread.start();
            thread.join();
            mThreadLock.unlock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping runs on a new thread that is not awaited, because stopListener blocks until the
     * listener thread ends. Unlike the lost-heartbeat path, this restart broadcast is limited to
     * the app's package.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NewOrderListenerService.this.stopListener();
                //In restart mode, instead of spinning up a new runnable, spin
                // up a new service.
                if (mRestartable) {
                    Intent listenerService2RestartIntent = new Intent("NewOrderListenerService2Restart");
                    listenerService2RestartIntent.setPackage(Application.getInstance().getPackageName());
                    NewOrderListenerService.this.sendBroadcast(listenerService2RestartIntent);
                } else {
                    Log.d(TAG, "ZMQ: NewOrderListenerService has been destroyed.");
                }
            }
        });
        thread.start();

    }

    /**
     * Binding is not supported, so a null binder is returned and the service is used only through
     * start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
