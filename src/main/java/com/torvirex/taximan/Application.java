/*
 * Acts as the process-wide hub for a driver app: it restores settings at start-up, tracks the
 * device location, and talks to the server on a fixed schedule. onCreate restores preferences into
 * the SettingsRegistry, fetches the Firebase messaging token and begins a back-off sync loop. When
 * the stored session's login_status leaves 4, startLocationUpdates schedules
 * sendLocationAndSyncUpdate every 15 s on a shared two-thread executor. Each run posts the latest
 * location from setLocation, the open order ids and any queued SyncQueue requests, then hands the
 * JSON reply to MessageHandler. Two liveness counters, refilled by wsHB and fcmHB and drained by
 * the missed-heartbeat methods, decide when LostHeartbeat broadcasts go out and what
 * hasNetworkConnection reports. Plot orders, vehicle locations and the current location live in
 * fields here and are read by other components through getInstance, so onCreate must have run
 * first.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.torvirex.lib.sync.UnreadMessagesQueue;
import com.torvirex.taximan.controller.MessageHandler;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.db.data.models.Session;
import com.torvirex.taximan.db.data.models.Setting;
import com.torvirex.taximan.lib.arch.lifecycle.MemoLiveData;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.pojo.Address;
import com.torvirex.taximan.pojo.VehicleLocation;
import com.torvirex.util.StringUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.util.ExponentialBackOff;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sisc.interpreter.AppContext;

public class Application extends MultiDexApplication implements android.app.Application.ActivityLifecycleCallbacks {
    /**
     * Value wsHB refills the socket liveness counter to; each wsMissedHB takes one off, so after a
     * heartbeat the eighth consecutive miss (8 down to 0) is the first to broadcast LostHeartbeat.
     */
    public static final int WSLIVENESS = 8;
    /**
     * Value fcmHB refills the FCM liveness counter to; fcmMissedHB only decrements it in windows
     * with no FCM heartbeat, so twenty silent windows in a row bring it from 20 to 0.
     */
    public static final int FCMLIVENESS = 20;
    /**
     * Five minutes in milliseconds, used both as the first delay and as the repeat interval of the
     * inexact FCM alarm set in setFCMHbAlarm.
     */
    public static final long FCMALARMPERIOD = 300000L;
    /**
     * Channel id registered by createNotificationChannel at start-up, with high importance on API
     * 26 and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.torvirex.taximan.app.cl14.notification";
    /**
     * Handle of the 15 s repeating sync task; guarded by mLocUpdSchFutureGuard. While it is
     * non-null and not cancelled, startLocationUpdates treats updates as running and schedules
     * nothing new.
     */
    private ScheduledFuture<?> mLocUpdSchFuture;

    /**
     * Vehicle positions stored and returned as the same array through setVehicleLocationData and
     * getVehicleLocationData; nothing here fills it.
     */
    VehicleLocation[] mLocationData;


    @Deprecated
    private com.torvirex.taximan.pojo.Order[] mPlotData;
    /**
     * Exposes the same two-thread pool as getSTPExecutor, typed only as an Executor.
     */
    public Executor getExecutor() {
        return mstpExecutor;
    }

    private AppContext mSchmCtx;

    /**
     * Two core threads shared by the periodic location task, resync jobs, back-off retries,
     * notification posting, preference commits and the NMEA counter tasks, so a slow server call
     * holds up the other queued work.
     */
    private ScheduledThreadPoolExecutor mstpExecutor = new ScheduledThreadPoolExecutor(2);

    /**
     * Starts as GFB; changeNotificationMethod compares against this value and acts only when the
     * new method differs.
     */
    private NotificationMethod mNotificationMethod = NotificationMethod.GFB;
    /**
     * Service started by startForegroundServices and stopped by stopLocationUpdates; null until
     * changeLocationSource runs in onCreate, so those calls depend on that step.
     */
    private Class<?> mLocationServiceClass;
    /**
     * Kept so removeFCMHbAlarm can cancel the same broadcast PendingIntent that setFCMHbAlarm
     * registered.
     */
    private PendingIntent mAlarmIntent;
    /**
     * Prevents setFCMHbAlarm from registering a second alarm; only removeFCMHbAlarm clears it.
     */
    private boolean mFCMAlarmSet = false;
    /**
     * Kept in a field so the login-status observer can detach it when the driver goes to status 4
     * and attach it again when the driver returns.
     */
    private Observer mOrderCycleObserver;
    private LocalBroadcastManager mLBM;
    /**
     * Volatile because the heartbeat methods run on the executor and other threads while
     * hasNetworkConnection reads it elsewhere; both counters start at 0, so no connection is
     * reported until a heartbeat arrives.
     */
    private volatile int mWSLiveness = 0;
    private volatile int mFCMLiveness = 0;

    /**
     * Set from outside through isInForeground(boolean); it is separate from isInBackground, which
     * looks at the active context instead.
     */
    private boolean mIsInForeground = false;
    public void isInForeground(boolean visible) {
        mIsInForeground = visible;
    }
    public boolean isInForeground() {
        return mIsInForeground;
    }
    private BroadcastReceiver mNewOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Routes a new-order intent. The orderId extra is parsed with Long.valueOf, so a missing or
     * non-numeric id throws NumberFormatException before any branch runs. The extended-dashboard
     * setting picks between opening the order screen directly and the dashboard or notification
     * path.
     */
    public void dispatchNewOrderIntent(Intent intent) {
        Long ioid = Long.valueOf(intent.getStringExtra("orderId"));

        if (!mSettingsRegistry.getExtendedDashboardFeatures()) {
            // Simple dashboard: opens OrderInitialActivity in a fresh task in every case and
            // copies the address and coordinate extras through unchanged as strings. NEW_TASK is
            // needed because the intent is started from the application context.
            Intent nextActivityIntent = new Intent(Application.getInstance(), OrderInitialActivity.class);
            nextActivityIntent.setFlags(
                  Intent.FLAG_ACTIVITY_CLEAR_TOP |
                  Intent.FLAG_ACTIVITY_SINGLE_TOP |
                  Intent.FLAG_ACTIVITY_CLEAR_TASK |
                  Intent.FLAG_ACTIVITY_NEW_TASK);
            nextActivityIntent.putExtra("orderId", ioid.toString());
            nextActivityIntent.putExtra("fromAddress", intent.getStringExtra("fromAddress"));
            nextActivityIntent.putExtra("toAddress", intent.getStringExtra("toAddress"));
            nextActivityIntent.putExtra("fromLat", intent.getStringExtra("fromLat"));
            nextActivityIntent.putExtra("fromLon", intent.getStringExtra("fromLon"));
            nextActivityIntent.putExtra("toLat", intent.getStringExtra("toLat"));
            nextActivityIntent.putExtra("toLon", intent.getStringExtra("toLon"));

            startActivity(nextActivityIntent);

        } else {
            // Extended dashboard: acts only while the app counts as in the background; while
            // another context is active this method does nothing.
            if (isInBackground()) {
                // The popup preference chooses between bringing the dashboard to the front and
                // posting a notification that opens it when tapped.
                if (mSettingsRegistry.getPopupNewOrderFromBackground()) {
                    Intent nextActivityIntent = new Intent(Application.getInstance(), DashboardActivity.class);
                    nextActivityIntent.setFlags(
                          Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(nextActivityIntent);
                } else {
                    Intent notificationIntent = new Intent(this, DashboardActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 with no update flag, so every order notification reuses one
                    // PendingIntent that opens DashboardActivity and carries no order id.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                    CharSequence ncname = getString(R.string.channel_name);
                    String ncdescr = getString(R.string.channel_description);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    final String CHANNEL_ID = "com.torvirex.taximan.notification.channel.order_notification";

                    // The channel is created on every call; the importance is raised to HIGH
                    // before registration, so the system records HIGH even though the constructor
                    // received DEFAULT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, ncname, importance);
                        channel.setDescription(ncdescr);

                        channel.enableVibration(true);
                        channel.setBypassDnd(true);

                        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

                        NotificationManager notificationManager = getSystemService(
                                NotificationManager.class);

                        notificationManager.createNotificationChannel(channel);
                    }

                    // Ongoing, so the user cannot swipe it away. Because it is posted under the
                    // fixed id 100, each new order replaces the previous order's notification
                    // instead of stacking.
                    final Notification notification = (new NotificationCompat.Builder(this, CHANNEL_ID))
                            .setContentTitle(getText(R.string.title_activity_new_order).toString() + " " + ioid)
                            .setContentText(getText(R.string.title_activity_new_order).toString() + " " + ioid)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setTicker(getText(R.string.title_activity_new_order).toString() + ioid)
                            .setVibrate(new long[0])
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setOngoing(true)
                            .build();

                    // The notification is built on the calling thread and posted from an executor
                    // thread through NotificationManagerCompat.
                    mstpExecutor.execute(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(Application.getInstance());

                            notificationManager.notify(100, notification);
                        }
                    });
                }
            }
        }
    }
    /**
     * Either the Application itself, which isInBackground reads as background, or whatever context
     * was last passed to setActiveContext.
     */
    private Context mActiveContext;
    private SettingsRegistry mSettingsRegistry;

    private static Application sInstance;

    /**
     * Null until onCreate assigns it partway through, and null again after onTerminate.
     */
    public static Application getInstance() {
        return sInstance;
    }
    /**
     * Passing the Application registers the local new-order receiver through onStart; any other
     * context unregisters it through onStop. mLBM must already be set, as it is in onCreate before
     * the first call.
     */
    public void setActiveContext(Context ctx) {
        mActiveContext = ctx;
        if (ctx == this) {
            onStart();
        } else {
            onStop();
        }
    }
    /**
     * Partial wake lock, set to not reference-counted in onCreate, so one release in
     * stopLocationUpdates undoes any number of acquires in startLocationUpdates.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * startLocationUpdates posts true here; onCreate replaces this instance with a new one.
     */
    private MutableLiveData<Boolean> mRequestingLocationUpdates = new MutableLiveData<>();
    public MutableLiveData<Boolean> getRequestingLocationUpdates() {
        return mRequestingLocationUpdates;
    }

    public Context getActiveContext() {
        return mActiveContext;
    }

    /**
     * True exactly when the active context is the Application itself, which holds right after
     * onCreate and after any setActiveContext(this).
     */
    public boolean isInBackground() {
        return (mActiveContext == this);
    }
    /**
     * Refills the socket counter to WSLIVENESS and broadcasts a Heartbeat intent limited to this
     * package.
     */
    public void wsHB() {
        mWSLiveness = WSLIVENESS;
        Intent intent = new Intent("com.torvirex.taximan.intent.Heartbeat");
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Handed out through getUnreadMessagesQueue; this class does nothing else with it.
     */
    private UnreadMessagesQueue mUnreadMessagesQueue =
            new UnreadMessagesQueue();

    public UnreadMessagesQueue getUnreadMessagesQueue() {
        return mUnreadMessagesQueue;
    }

    /**
     * Predecrements, so once the counter reaches zero every further miss sends both LostHeartbeat
     * and MissedLocationUpdate again while the counter keeps going negative. Example: 1 becomes 0
     * and broadcasts; the next miss gives -1 and broadcasts again.
     */
    public void wsMissedHB() {
        if (--mWSLiveness <= 0) {
            Intent intent = new Intent("com.torvirex.taximan.intent.LostHeartbeat");
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);
            intent = new Intent("com.torvirex.taximan.intent.MissedLocationUpdate");
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);
        }
    }
    /**
     * Set by fcmHB and cleared by every fcmMissedHB, so it records whether an FCM heartbeat
     * arrived since the previous check.
     */
    private boolean mHeardFromFCM = false;
    public void fcmHB() {
        mFCMLiveness = FCMLIVENESS;
        mHeardFromFCM = true;
        Intent intent = new Intent("com.torvirex.taximan.intent.Heartbeat");
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Meant to be called once per check window: it decrements only when no fcmHB arrived since the
     * last call, and broadcasts just LostHeartbeat, not MissedLocationUpdate, once the counter is
     * at or below zero.
     */
    public void fcmMissedHB() {
        if (!mHeardFromFCM) {
            if (--mFCMLiveness <= 0) {
                Intent intent = new Intent("com.torvirex.taximan.intent.LostHeartbeat");
                intent.setPackage(this.getPackageName());
                sendBroadcast(intent);
            }
        }
        mHeardFromFCM = false;
    }
    /**
     * Lock that makes the check-and-schedule in startLocationUpdates and the cancel in
     * stopLocationUpdates atomic with respect to each other.
     */
    private Object mLocUpdSchFutureGuard = new Object();
    /**
     * Registers the local receiver for NewOrder broadcasts; setActiveContext calls this and onStop
     * as the active context changes.
     */
    public void onStart() {
        mLBM.registerReceiver(mNewOrderReceiver, new IntentFilter("com.torvirex.taximan.NewOrder"));
    }

    public void onStop() {
        mLBM.unregisterReceiver(mNewOrderReceiver);
    }

    /**
     * Value 2 selects ForegroundServiceLM and every other value selects ForegroundService;
     * onCreate passes the location_source preference, which defaults to "1".
     */
    public void changeLocationSource(int locationSource) {
        if (locationSource == 2) {
            mLocationServiceClass = ForegroundServiceLM.class;
        } else {
            mLocationServiceClass = ForegroundService.class;
        }
    }

    /**
     * Empty until the asynchronous token request in onCreate succeeds; it is sent as FbInstanceId
     * in every UpdateLocation message, so early syncs may carry the empty string.
     */
    private String mInstIdToken = "";
    public String getInstIdToken() {
        return mInstIdToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        // The token arrives asynchronously; on failure the field keeps its empty value and only a
        // warning is logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Application.this.mInstIdToken = token;
                    }
                });

        // The registry has to exist before the preference restore below and before anything else
        // reads mSettingsRegistry.
        mSettingsRegistry = SettingsRegistry.Companion.on(this);

        mRequestingLocationUpdates = new MutableLiveData<>();

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        String pn = this.getPackageName();


        // The tag is built from the package name so the lock is identifiable in system wake-lock
        // listings.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, pn + "/wakelock");
        mWakeLock.setReferenceCounted(false);

        // Must be assigned before setActiveContext(this) on the next step, because onStart
        // registers the receiver through it.
        mLBM = LocalBroadcastManager.getInstance(this);

        // Marks the app as in the background at start-up and registers the new-order receiver.
        setActiveContext(this);

        // Any failure while reading the minutes-to-arrive configuration is only printed, so
        // start-up continues.
        try {
            Log.d(TAG, "Has minutes: " + MinutesToArriveConfig.getInstance().hasMinutesToArrive());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // getInstance() returns null until this assignment; the preference restore and the
        // listeners below call getInstance(), so they must come after it.
        sInstance = this;
        // Both counters are still 0, so these calls take them to -1 and immediately broadcast
        // LostHeartbeat, plus MissedLocationUpdate from the socket path. The app therefore starts
        // in the no-connection state until a heartbeat arrives.
        wsMissedHB();
        fcmMissedHB();
        // The field starts as true but is forced off here; only a stored ShowMessagesEnabled of
        // true turns it back on further down.
        mShowMessagesEnabled = false;
        createNotificationChannel();

        // Legacy preferences file; its contents are copied into the package-named file below.
        final SharedPreferences prefs = getSharedPreferences("taximan_prefs", MODE_PRIVATE);
        final SharedPreferences newPrefs;

        newPrefs = getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE);


        // Migrate the legacy preferences file to the package-named one
        File file = new File("/data/data/" + getPackageName() + "/shared_prefs/taximan_prefs.xml");
        // Copies each String, Boolean, Float, Integer and Long entry to the new file; values of
        // any other type, such as string sets, are not carried over. commit() writes
        // synchronously, so the data is on disk before the legacy file is deleted.
        if (file.exists()) {
            SharedPreferences.Editor newPrefsEditor = newPrefs.edit();
            Map<String, ?> prefsMap = prefs.getAll();
            Iterator<String> prefsKsIterator = prefsMap.keySet().iterator();

            while (prefsKsIterator.hasNext()) {

                String key = prefsKsIterator.next();
                Object v = prefsMap.get(key);

                if (v instanceof String) {
                    newPrefsEditor.putString(key, prefs.getString(key, ""));
                } else if (v instanceof Boolean) {
                    newPrefsEditor.putBoolean(key, prefs.getBoolean(key, false));
                } else if (v instanceof Float) {
                    newPrefsEditor.putFloat(key, prefs.getFloat(key, 0));
                } else if (v instanceof Integer) {
                    newPrefsEditor.putInt(key, prefs.getInt(key, 0));
                } else if (v instanceof Long) {
                    newPrefsEditor.putLong(key, prefs.getLong(key, 0L));
                }
            }

            newPrefsEditor.commit();
            file.delete();
        }

        // vehicleId is stored as a string; a non-numeric value falls back to 0 instead of aborting
        // start-up.
        try {
            mSettingsRegistry.setVehicleId(Long.valueOf(newPrefs.getString("vehicleId", "0")));
        } catch (final NumberFormatException e) {
            mSettingsRegistry.setVehicleId(0L);
        }
        // Goes through getInstance(), which already works because sInstance was assigned above.
        Application.getInstance().getSettings().setCarNumber(newPrefs.getString("carNumber", ""));

        // Same fallback for the user id kept under "id": a non-numeric value becomes 0.
        try {
            mSettingsRegistry.setUserId(Long.valueOf(newPrefs.getString("id", "0")));
        }
        catch (final NumberFormatException e) {
            mSettingsRegistry.setUserId(0L);
        }

        String appTitle;

        // Both a missing AppTitle and an empty one fall back to the app_name resource.
        if (newPrefs.contains("AppTitle") &&
                (appTitle = newPrefs.getString("AppTitle", "")).length() > 0)
        {
            mSettingsRegistry.setAppTitle(appTitle);
        } else {
            mSettingsRegistry.setAppTitle(getResources().getString(R.string.app_name));
        }
        // When the stored flag is true, enableShowMessages also wakes any waiters and writes the
        // same true value back through the executor.
        boolean showMessagesEnabled = newPrefs.getBoolean("ShowMessagesEnabled", false);

        if (showMessagesEnabled) {
            enableShowMessages();
        }
        // Unlike the vehicle and user ids above, this parse has no NumberFormatException fallback.
        int locationSource = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getInstance())
                   .getString("location_source", "1"));

        // The default is "extended", so extended features are on unless the preference holds some
        // other string.
        mSettingsRegistry.setExtendedDashboardFeatures(
                PreferenceManager.getDefaultSharedPreferences(getInstance()).
                        getString("extended_dashboard", "extended").
                equals("extended")
        );

        SettingsRegistry.MapImplementation mapImpl = null;
        String mistr = PreferenceManager.getDefaultSharedPreferences(getInstance()).getString("map_implementation", "");


        // Prefixing "" keeps a null value from throwing; any value other than googlemaps or osm
        // leaves the registry's current map implementation unchanged.
        if(("" + mistr).equals("googlemaps")) {
            mapImpl = SettingsRegistry.MapImplementation.GOOGLEMAPS;
        } else if(("" + mistr).equals("osm")) {
            mapImpl = SettingsRegistry.MapImplementation.OSM;
        }

        if (mapImpl != null) {
            mSettingsRegistry.setMapImplementation(mapImpl);
        }


        // Must run before anything calls startForegroundServices or stopLocationUpdates, since
        // both use the service class chosen here.
        changeLocationSource(locationSource);


        FirebaseApp.initializeApp(this);

        FirebaseMessaging fm =
                FirebaseMessaging.getInstance();


        // Subscribes to the "H" topic; the returned task is not checked, so a failed subscription
        // goes unnoticed here.
        Task<Void> subTopH = fm.subscribeToTopic("H");

        if ("taximanclientindicar".equals("live")) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                            paramThrowable.printStackTrace();

                            StackTraceElement[] exceptionTracesOrig = paramThrowable.getStackTrace();
                            StackTraceElement[] threadTracesOrig = paramThrowable.getStackTrace();


                            StackTraceElement[] exceptionTraces = new StackTraceElement[exceptionTracesOrig.length + 1];
                            StackTraceElement[] threadTraces = new StackTraceElement[threadTracesOrig.length + 1];

                            StackTraceElement excEl = new StackTraceElement(paramThrowable.getClass().getName(), "", paramThrowable.getMessage(), -1);
                            exceptionTraces[exceptionTraces.length - 1] = excEl;
                            threadTraces[exceptionTraces.length - 1] = excEl;

                            System.arraycopy(exceptionTracesOrig, 0, exceptionTraces, 0, exceptionTracesOrig.length);
                            System.arraycopy(threadTracesOrig, 0, threadTraces, 0, threadTracesOrig.length);

                            JSONObject message = new JSONObject();
                            JSONArray exceptionStackTrace = new JSONArray();
                            JSONArray threadStackTrace = new JSONArray();

                            try {
                                message.put("MessageId", "ErrorReport");

                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateobj = new Date();
                                message.put("RemoteTS", df.format(dateobj));

                                message.put("ExceptionStacktrace", exceptionStackTrace);
                                message.put("ThreadStackTrace", threadStackTrace);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            for (StackTraceElement st : exceptionTraces) {

                                JSONObject stJson = new JSONObject();

                                try {

                                    stJson.put("ClassName", st.getClassName());
                                    stJson.put("FileName", st.getFileName());
                                    stJson.put("LineNumber", st.getLineNumber());
                                    stJson.put("MethodName", st.getMethodName());
                                    stJson.put("IsNativeMethod", st.isNativeMethod() == true ? 1 : 0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                exceptionStackTrace.put(stJson);
                            }
                            for (StackTraceElement st : threadTraces) {

                                JSONObject stJson = new JSONObject();

                                try {

                                    stJson.put("ClassName", st.getClassName());
                                    stJson.put("FileName", st.getFileName());
                                    stJson.put("LineNumber", st.getLineNumber());
                                    stJson.put("MethodName", st.getMethodName());
                                    stJson.put("IsNativeMethod", st.isNativeMethod() == true ? 1 : 0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                threadStackTrace.put(stJson);
                            }

                            FileWriter fw = null;
                            BufferedWriter bw = null;

                            try {

                                fw = new FileWriter(
                                        "/data/data/"
                                                + Application.this.getPackageName()
                                                + "/files/error_report.json");

                                bw = new BufferedWriter(fw);
                                bw.write(message.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {

                                    if (bw != null) {
                                        bw.close();
                                    }

                                    if (fw != null) {
                                        fw.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            System.exit(2);
                        }
                    }
            );
        } else {
            if (BuildConfig.DEBUG) {

            } else {

            }

        }

        // The login flag comes only from preferences. When it is set, the database and session
        // observers are set up on a separate thread, which keeps getDB, getSession and the first
        // sync off the main thread.
        boolean loggedIn = false;

        if (newPrefs.contains("LoggedIn")) {
            loggedIn = newPrefs.getBoolean("LoggedIn", false);
        }

        if (loggedIn) {
            mDbThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Application.this.setupDatabaseListeners();
                }
            });

            mDbThread.start();
        }

        // Reads daynight_mode from the default preferences and applies it before any activity
        // appears.
        applyDayNight();

        // Seeds the live set with an empty HashSet, because resync copies getValue() into a new
        // HashSet, and copying from null would throw.
        mLDNewPlotOrders.setValue(new HashSet<Long>());

        // Built with the library's default intervals; the retries stop when nextBackOffMillis
        // returns STOP.
        final ExponentialBackOff backOff =
                new ExponentialBackOff(
                );

        // First sync attempt; if it fails, it retries on the executor with growing delays until
        // one succeeds or the back-off gives up.
        locationUpdateAndSyncWithBackoff(backOff);
    }

    public SettingsRegistry getSettings() {
        return mSettingsRegistry;
    }


    /**
     * Registers the high-importance channel used with NOTIFICATION_CHANNEL_ID; below API 26
     * nothing happens.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel =
                    new NotificationChannel(Application.NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(
                    NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static final String TAG = Application.class.getSimpleName();
    /**
     * Reads the stored mode, defaulting to "auto", and applies it.
     */
    public void applyDayNight() {
        String dnstr = PreferenceManager.getDefaultSharedPreferences(this).getString("daynight_mode", "auto");
        applyDayNight(dnstr);
    }

    /**
     * Sets the AppCompat default night mode and also patches the night bit of the current resource
     * configuration. AUTO leaves uiMode as it is; YES sets the bit and NO clears it.
     */
    public void applyDayNight(String dayNightMode) {
        int dnint = dayNightStringToMode(dayNightMode);

        AppCompatDelegate.setDefaultNightMode(dnint);

        Configuration config = getResources().getConfiguration();

        if (dnint == AppCompatDelegate.MODE_NIGHT_YES) {
            config.uiMode |= Configuration.UI_MODE_NIGHT_YES;
        } else if (dnint == AppCompatDelegate.MODE_NIGHT_NO) {
            config.uiMode &= ~Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * Example: "night" maps to MODE_NIGHT_YES and "day" to MODE_NIGHT_NO, while "auto" or any
     * unknown string maps to MODE_NIGHT_AUTO. A null string throws NullPointerException from the
     * string switch.
     */
    public int dayNightStringToMode(String dayNightMode) {
        int dnint;
        switch (dayNightMode) {
            case "auto":
                dnint = AppCompatDelegate.MODE_NIGHT_AUTO;
                break;
            case "night":
                dnint = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case "day":
                dnint = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            default:
                dnint = AppCompatDelegate.MODE_NIGHT_AUTO;
                break;
        }
        return dnint;
    }

    /**
     * True only when the order's driver equals the session's user_id and its vehicle equals
     * vehicle_id. Any exception, including the NullPointerException from a missing session, yields
     * false.
     */
    public boolean isMine(Order o) {
        Session sess = getSession();
        boolean matches = false;
        try {
            if (o.has("driver") && sess.has("user_id") &&
                o.has("vehicle") && sess.has("vehicle_id") &&
                o.getLong("driver").equals(sess.getLong("user_id")) &&
                o.getLong("vehicle").equals(sess.getLong("vehicle_id")))
            {
                matches = true;
            }

        } catch (Exception e) {

        }

        return matches;
    }

    /**
     * Same pool as getExecutor, typed so callers can also schedule delayed or repeating work.
     */
    public ScheduledThreadPoolExecutor getSTPExecutor() {
        return mstpExecutor;
    }

    /**
     * Thread started from onCreate for setupDatabaseListeners when preferences say the user is
     * logged in.
     */
    Thread mDbThread;


    /**
     * Opens the database, which makes getDB throw IllegalStateException on this thread when no
     * valid user id is stored. With a session, it attaches two commit observers and may start
     * updates; without a session, it stops location updates. Each commit observer receives a Model
     * array holding the committed session first and the previous state second.
     */
    @Deprecated
    public void setupDatabaseListeners() {
        getDatabase();
        final Session sess = getSession();

        if (sess != null) {
            // Order-cycle observer: when order_id drops from a positive value to 0, e.g. from 57
            // to 0, showing messages is re-enabled and any thread in waitTillShowMessagesEnabled
            // is released.
            sess.getCommittedObservable().addObserver(mOrderCycleObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    Model [] ss = (Model[])o;
                    Session sCommitted = (Session)ss[0];
                    Session sBefore = (Session)ss[1];
                    String orderStatusCommitted = sCommitted.getString("queue");
                    String orderStatusBefore = sBefore.getString("queue");

                    try {
                        Long orderId = sCommitted.getLong("order_id");
                        Long orderIdBefore = sBefore.getLong("order_id");

                        if (orderId.longValue() == 0 && orderIdBefore.longValue() > 0) {
                            Log.d("com.torvirex.taximan.Dbg1", "orderId == 0 && orderIdBefore > 0");
                            Application.getInstance().enableShowMessages();
                        }

                    } catch (Model.NoSuchAttributeException e) {
                        e.printStackTrace();
                    }
                }
            });

            // At set-up, updates start only when login_status is present and differs from 4; a
            // null status starts nothing.
            try {
                Integer loginStatus = sess.getInteger("login_status");
                if (loginStatus != null && !loginStatus.equals(4)) {
                    startLocationUpdates();
                }
            } catch (Model.NoSuchAttributeException e) {
                e.printStackTrace();
            }

            // Login-status observer. A move to 4 detaches the order observer, stores
            // InService=false, stops updates and cancels the FCM alarm. A move from 4 or from null
            // to another status does the reverse. Any other change, such as 1 to 2, does nothing.
            sess.getCommittedObservable().addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object o) {

                    Model[] ss = (Model[])o;
                    Session sCommitted = (Session)ss[0];
                    Session sBefore = (Session)ss[1];
                    final SharedPreferences prefs;
                    prefs = getSharedPreferences(
                            Application.this.getPackageName() + "_prefs",
                            MODE_PRIVATE);
                    try {
                        Integer loginStatus = sCommitted.getInteger("login_status");
                        Integer loginStatusBefore = sBefore.getInteger("login_status");

                        if (loginStatus != null) {
                            if (loginStatus.equals(4)) {
                                sess.getCommittedObservable().deleteObserver(mOrderCycleObserver);
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putBoolean("InService", false);
                                ed.commit();

                                stopLocationUpdates();
                                removeFCMHbAlarm();
                            } else if (loginStatusBefore == null || loginStatusBefore.equals(4)) {
                                // commit() is synchronous, so setFCMHbAlarm below already reads
                                // InService as true; the alarm is set only when that flag and
                                // LoggedIn are both stored as true.
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putBoolean("InService", true);
                                ed.commit();

                                startLocationUpdates();
                                setFCMHbAlarm();

                                // java.util.Observable ignores an observer that is already
                                // registered, so attaching again here cannot make it fire twice.
                                sess.getCommittedObservable().addObserver(mOrderCycleObserver);
                            }
                        }
                    } catch (Model.NoSuchAttributeException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Starts a message sync task once the listeners are in place.
            MessageSyncWSAsyncTask syncMessagesWSTask = new MessageSyncWSAsyncTask(this, 2);
            syncMessagesWSTask.execute();


        } else {
            // With no stored session, updates are stopped: the wake lock is released, the location
            // service stopped and the plot topic left.
            stopLocationUpdates();
        }
    }

    @Override
    public void onTerminate() {
        // Clears the static instance, so getInstance() returns null afterwards.
        super.onTerminate();

        sInstance = null;
    }

    //region Notification methods

    public enum NotificationMethod {
        GFB,
        ZMQ_PUBSUB,
        ZMQ_REQROUTER
    }

    /**
     * GFB sends NewOrderListenerService its destroy action, ZMQ_PUBSUB starts that service, and
     * ZMQ_REQROUTER has an empty branch; the old method is passed in but not used.
     */
    public void onNotificationMethodChange(NotificationMethod oldMethod, NotificationMethod newMethod) {
        if (newMethod == NotificationMethod.GFB) {
            Intent i = new Intent(this, NewOrderListenerService.class);
            i.setAction(NewOrderListenerService.ACTION_DESTROY_SERVICE);
            startService(i);
        } else if (newMethod == NotificationMethod.ZMQ_PUBSUB) {
            Intent i = new Intent(this, NewOrderListenerService.class);
            startService(i);
        } else if (newMethod == NotificationMethod.ZMQ_REQROUTER) {

        }
    }

    public NotificationMethod getNotificationMethod() {
        return mNotificationMethod;
    }

    /**
     * Stores the method without notifying anything; changeNotificationMethod is the variant that
     * starts or stops the listener service.
     */
    public void setNotificationMethod(NotificationMethod method) {
        mNotificationMethod = method;
    }

    public void changeNotificationMethod(NotificationMethod method) {
        // Acts only on an actual change, so repeated calls with the current method start or stop
        // no service.
        if (method != mNotificationMethod) {
            NotificationMethod old = mNotificationMethod;
            mNotificationMethod = method;

            onNotificationMethodChange(old, mNotificationMethod);
        }
    }

    //endregion end Notification methods

    public synchronized void setFCMHbAlarm() {
        // Registers an inexact repeating elapsed-realtime wake-up alarm that broadcasts to
        // FCMAlarmReceiver five minutes from now and then about every five minutes. It does so
        // only when no alarm is set and both LoggedIn and InService are true in preferences. It is
        // synchronized with removeFCMHbAlarm so the flag and PendingIntent stay consistent.
        final SharedPreferences prefs;
        prefs = getSharedPreferences(
                getPackageName() + "_prefs",
                MODE_PRIVATE);

        boolean loggedIn = prefs.getBoolean("LoggedIn", false);
        boolean inService = prefs.getBoolean("InService", false);


        if (!mFCMAlarmSet && loggedIn && inService) {
            AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);

            Intent intent = new Intent(this, FCMAlarmReceiver.class);

            mAlarmIntent = PendingIntent.getBroadcast(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + FCMALARMPERIOD,
                    FCMALARMPERIOD, mAlarmIntent);
            mFCMAlarmSet = true;
        }
    }

    /**
     * Reads LoggedIn from the package-named preferences on every call; it is false when absent.
     */
    public boolean isLoggedIn() {
        final boolean loggedIn;
        final SharedPreferences prefs;
        prefs = getSharedPreferences(
                getPackageName() + "_prefs",
                MODE_PRIVATE);

        loggedIn = prefs.getBoolean("LoggedIn", false);

        return loggedIn;
    }

    /**
     * Reads InService from the package-named preferences, which the login-status observer writes;
     * it is false when absent.
     */
    public boolean isInService() {
        final boolean inService;
        final SharedPreferences prefs;
        prefs = getSharedPreferences(
                getPackageName() + "_prefs",
                MODE_PRIVATE);

        inService = prefs.getBoolean("InService", false);

        return inService;
    }

    /**
     * Cancels the stored alarm intent when there is one and clears the flag in every case, so a
     * later setFCMHbAlarm can register again.
     */
    public synchronized void removeFCMHbAlarm() {
        final AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        if (alarmMgr != null && mAlarmIntent != null) {
            alarmMgr.cancel(mAlarmIntent);
        }
        mFCMAlarmSet = false;
    }

    /**
     * Scans every network reported by the connectivity service and returns true when any WIFI or
     * MOBILE network is connected; other network types, such as Ethernet, do not count.
     */
    public boolean isNetworkingEnabled() {

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * True only while both liveness counters are positive, i.e. neither the socket nor the FCM
     * heartbeat has been missed often enough since its last refill.
     */
    public boolean hasNetworkConnection() {
        return mWSLiveness > 0 && mFCMLiveness > 0;
    }

    /**
     * True when the secure location mode is off. When the setting cannot be read, it returns
     * false, so updates go ahead as if location were enabled.
     */
    public boolean isGPSDisabled() {
        boolean ret = true;
        try {
            int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            ret = (locationMode == Settings.Secure.LOCATION_MODE_OFF);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return ret;
    }

    /**
     * Builds the DB lazily for the user id stored under "id", parsed as an int. A missing, zero or
     * non-numeric id throws IllegalStateException; for example "3000000000" overflows int, parses
     * to 0 and throws.
     */
    public synchronized DB getDB() {
        if (mDB == null) {
            String userIdStr = getSharedPreferences(getPackageName() + "_prefs", MODE_PRIVATE).getString("id", "0");

            int userId = 0;
            try {
                userId = Integer.parseInt(userIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (userId == 0) {
                throw new IllegalStateException("Must be logged in to access the database!");
            }

            mDB = new DB(this, userId);
        }

        return mDB;
    }

    /**
     * Drops both cached references so the next getDB or getDatabase call builds them again,
     * picking up the currently stored user id.
     */
    public synchronized void closeDatabase() {
        mDB = null;
        mDatabase = null;
    }

    private DB mDB;
    /**
     * Looks up the Setting named session_id. When its value is a positive row id, it returns the
     * Session found or instantiated for that row; otherwise, and on database or attribute errors,
     * it returns null. An IllegalStateException from getDatabase is not caught here.
     */
    public Session getSession() {

        try {
            Setting setting;
            Long sessId;
            if ((sessId = (setting = (Setting) getDatabase().findOrInstantiate(Setting.class, new QueryCriteria().add("name", "session_id"))).getLong("value")) != null
                &&
                sessId > 0) {

                Session sess = (Session) getDatabase().findOrInstantiate(Session.class, new QueryCriteria().add("rowid", sessId));
                return sess;
            }
        } catch (Database.Exception e) {
            e.printStackTrace();
        } catch (Model.NoSuchAttributeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Database mDatabase;
    /**
     * Wraps getDB lazily; it shares the Application monitor with getDB and closeDatabase, so the
     * cached pair is replaced atomically.
     */
    public synchronized Database getDatabase() {

        if (mDatabase == null) {
            mDatabase = new Database(getDB());
        }

        return mDatabase;
    }

    /**
     * Ids of plot orders treated as new; resync adds ids that appear in the plot and removes ids
     * that vanish, and the memo wrapper observes this same LiveData.
     */
    private MutableLiveData<HashSet<Long>> mLDNewPlotOrders = new MutableLiveData<>();
    private MemoLiveData<HashSet<Long>> mLDNewPlotOrdersMemo = new MemoLiveData<>(mLDNewPlotOrders);

    public MemoLiveData<HashSet<Long>> getLDNumNewPlotOrdersMemo() {
        return mLDNewPlotOrdersMemo;
    }

    public MutableLiveData<HashSet<Long>> getLDNumNewPlotOrders() {
        return mLDNewPlotOrders;
    }

    @Deprecated
    private HashSet<Long> mPlotIds = new HashSet<>();

    public com.torvirex.taximan.pojo.Order [] getPlotData() {
        return mPlotData;
    }

    public void setPlotData(com.torvirex.taximan.pojo.Order [] d) {
        mPlotData = d;
    }

    public com.torvirex.taximan.pojo.Order[] getPlotData(Comparator<com.torvirex.taximan.pojo.Order> cmp) {
        // Sorts a clone, so the shared array keeps its server order for other readers; throws
        // NullPointerException when no plot has been loaded yet.
        com.torvirex.taximan.pojo.Order [] d =  mPlotData.clone();
        Arrays.sort(d, cmp);

        return d;
    }


    public VehicleLocation[] getVehicleLocationData() {
        return mLocationData;
    }

    public void setVehicleLocationData(VehicleLocation[] d) {
        mLocationData = d;
    }

    /**
     * When true, every UpdateLocation message carries DataSync=vehicle_location.
     */
    private boolean mRequestingVehicleData = false;
    public void requestingVehicleData(boolean v) {
        mRequestingVehicleData = v;
    }

    public long errFlagCounter = 0L;


    /**
     * Always queues a location and sync post. The separate plot download runs only when
     * multi-message sync is off, because in that mode the Plot request already goes out inside the
     * sync batch.
     */
    public void resync() {
        mstpExecutor.execute(new java.lang.Runnable() {
            @Override
            public void run() {
                sendLocationAndSyncUpdate();
            }
        });

        if (mSettingsRegistry.getMultimessageSyncFeatures()) {
            return;
        }

        mstpExecutor.execute(new java.lang.Runnable() {
            @Override
            public void run() {

                synchronized (mPlotIds) {
                    WSHTTPSUrlConnection srvConn = new WSHTTPSUrlConnection(Application.this);
                    try {
                        srvConn.openUrlConnection("/plot/");
                        // Asks for compressed responses; SrvUrlConnection.decode unpacks the body
                        // according to the Content-Encoding header the server returns.
                        srvConn.getHTTPSUrlConnection().setRequestProperty("Accept-Encoding", "gzip,deflate");
                        try {
                            InputStream in = new BufferedInputStream(srvConn.getUrlConnection().getInputStream());

                            String contentEncoding = srvConn.getHTTPSUrlConnection().getHeaderField("Content-Encoding");
                            InputStream from = SrvUrlConnection.decode(in, contentEncoding);

                            String str = SrvUrlConnection.convertStreamToString(from);

                            in.close();
                            from.close();

                            JSONObject resp = new JSONObject(str);

                            JSONArray items;
                            // Accepts either "items" or "Items". If neither exists, the
                            // JSONException is thrown before the id set is touched, so the
                            // previous plot stays in place.
                            items = ((resp.has("items")) ? resp.getJSONArray("items") : resp.getJSONArray("Items"));
                            int count = items.length();
                            // Snapshot of the previous ids, taken before the set is cleared, for
                            // the change comparison below.
                            HashSet<Long> prevIds = new HashSet<>(mPlotIds);
                            mPlotIds.clear();

                            final com.torvirex.taximan.pojo.Order[] plotData = new com.torvirex.taximan.pojo.Order[count];
                            for (int i = 0; i < count; ++i) {
                                final com.torvirex.taximan.pojo.Order o = new com.torvirex.taximan.pojo.Order();

                                o.startAddress = new Address();
                                o.endAddress = new Address();

                                JSONObject item = items.getJSONObject(i);

                                // id, status, d_name, is_mine and added_on are required. A missing
                                // one aborts the fetch by JSONException after mPlotIds has already
                                // been cleared and partly refilled, while mPlotData keeps the
                                // previous array.
                                o.remoteId = item.getLong("id");
                                mPlotIds.add(o.remoteId);

                                o.status = item.getInt("status");
                                o.districtName = item.getString("d_name");
                                // Only the string "1" marks the order as the driver's own; any
                                // other value is false.
                                o.isMine = ("" + item.getString("is_mine")).equals("1");
                                o.addedOn = item.getString("added_on");
                                // Address errors are swallowed per order: fields set before the
                                // failure keep their values, and the rest stay at the defaults of
                                // the new Address.
                                try {
                                    JSONObject startAddressJson = item.getJSONObject("startAddress");
                                    o.startAddress.latitude = Float.valueOf(startAddressJson.getString("latitude"));
                                    o.startAddress.longitude = Float.valueOf(startAddressJson.getString("longitude"));
                                    o.startAddress.remoteId = startAddressJson.getLong("id");
                                    o.startAddress.text = startAddressJson.getString("text");
                                } catch (NullPointerException e) {
                                } catch (NumberFormatException e) {
                                } catch (JSONException e) {
                                }
                                try {
                                    JSONObject endAddressJson = item.getJSONObject("endAddress");
                                    o.endAddress.latitude = Float.valueOf(endAddressJson.getString("latitude"));
                                    o.endAddress.longitude = Float.valueOf(endAddressJson.getString("longitude"));
                                    o.endAddress.remoteId = endAddressJson.getLong("id");
                                    o.endAddress.text = endAddressJson.getString("text");
                                } catch (NullPointerException e) {
                                } catch (NumberFormatException e) {
                                } catch (JSONException e) {
                                }
                                plotData[i] = o;
                            }
                            // The array is published only once every item has parsed, so readers
                            // never see a partly filled one.
                            mPlotData = plotData;


                            // Only publish the new/removed ids when the plot has changed
                            HashSet<Long> newIds = new HashSet<>(mPlotIds);
                            HashSet<Long> removedIds = new HashSet<>(prevIds);
                            // Runs only when the id set changed. Example: previous {1,2,3} and
                            // current {2,3,4} add 4 to the live set and remove 1 from it, while
                            // ids added earlier and still present stay.
                            if (!newIds.equals(prevIds) || !removedIds.equals(mPlotIds)) {
                                newIds.removeAll(prevIds);

                                HashSet<Long> v = new HashSet<>(mLDNewPlotOrders.getValue());
                                v.addAll(newIds);

                                removedIds.removeAll(mPlotIds);
                                v.removeAll(removedIds);

                                // postValue because this runs on an executor thread, not the main
                                // thread.
                                mLDNewPlotOrders.postValue(v);
                            }

                            // The local Sync broadcast goes out after every successful parse,
                            // whether or not the id set changed.
                            Intent syncIntent = new Intent("com.torvirex.taximan.Sync");
                            LocalBroadcastManager.getInstance(Application.this).sendBroadcast(syncIntent);

                        } catch (IOException e) {
                            // A failed read is logged with the HTTP status and the decoded error
                            // body; failures while reading that error are ignored.
                            try {
                                int responseCode = srvConn.getHTTPSUrlConnection().getResponseCode();
                                InputStream es = srvConn.getHTTPSUrlConnection().getErrorStream();

                                String contentEncoding = srvConn.getHTTPSUrlConnection().getHeaderField("Content-Encoding");

                                InputStream from = SrvUrlConnection.decode(es, contentEncoding);

                                String str = SrvUrlConnection.convertStreamToString(from);

                                Log.d(TAG, "Udate loc. failed: " + responseCode + " " + str);

                                es.close();
                            } catch (IOException e2) {
                            }
                        }
                    } catch (IOException e) {
                        // Every other failure, including TLS set-up and JSON errors, is only
                        // printed, so the plot keeps its last published state.
                        e.printStackTrace();
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * From API 26 the service has to be started with startForegroundService, which obliges it to
     * call startForeground promptly; older versions use startService.
     */
    public void startForegroundServices() {
        Intent i1 = new Intent(this, mLocationServiceClass);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i1);
        } else {
            startService(i1);
        }
    }
    /**
     * Acquires the wake lock, loads the watchdog interval, triggers a resync and subscribes to the
     * plot topic on every call, even when the periodic task is already running; only the
     * scheduling is skipped in that case.
     */
    public void startLocationUpdates() {
        mWakeLock.acquire();

        mSettingsRegistry.initWatchdogIntervalFromPrefs();

        resync();
        FirebaseMessaging fm = FirebaseMessaging.getInstance();

        fm.subscribeToTopic("plot");

        synchronized (mLocUpdSchFutureGuard) {
            if (mLocUpdSchFuture != null && !mLocUpdSchFuture.isCancelled()) {
                return;
            }

            // Runs immediately and then at a fixed 15 s rate. If a run overruns, the next one
            // starts late rather than at the same time. Catching Throwable below matters because a
            // scheduled task that throws is never run again.
            mLocUpdSchFuture = mstpExecutor.scheduleAtFixedRate(new java.lang.Runnable() {
                @Override
                public void run() {
                    try {
                        // GPS off or no connected network counts as one miss before the sync is
                        // still attempted. With the network down but GPS on, the failed send costs
                        // a second miss, so a counter of 8 drops to 6 in one tick.
                        if (Application.this.isGPSDisabled() ||
                            !Application.this.isNetworkingEnabled())
                        {
                            Application.this.wsMissedHB();
                        }


                        Application.this.sendLocationAndSyncUpdate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Application.this.wsMissedHB();
                    }
                }
            }, 0, 15000, TimeUnit.MILLISECONDS);
        }


        // Posted rather than set, because callers may be on a background thread such as the
        // database thread.
        mRequestingLocationUpdates.postValue(true);
    }

    /**
     * Runs one sync on the executor. On failure, it asks the shared back-off for the next delay
     * and schedules itself again, so the delays grow across attempts. The loop ends on the first
     * success or when the back-off returns STOP.
     */
    public void locationUpdateAndSyncWithBackoff(final ExponentialBackOff backOff) {
        mstpExecutor.execute(new java.lang.Runnable() {
            @Override
            public void run() {
                boolean res = sendLocationAndSyncUpdate();
                if (!res) {
                    try {
                        long nextMillis = backOff.nextBackOffMillis();
                        if (nextMillis == backOff.STOP) {
                            return;
                        }

                        mstpExecutor.schedule(new java.lang.Runnable() {
                            @Override
                            public void run() {
                                locationUpdateAndSyncWithBackoff(backOff);
                            }
                        }, nextMillis, TimeUnit.MILLISECONDS);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Pending request/response items waiting for server replies; creating it starts the expiry
     * thread.
     */
    private final SyncQueue mSyncQueue = new SyncQueue();

    /**
     * Sequence for request ids, incremented under the mSyncQueue lock, so ids are unique and start
     * at 0.
     */
    private Long mQueueSeq = 0L;
    /**
     * Pairs a queued request with its id and the emitter used to answer it. The emitter is set
     * only when someone subscribes to the observable, and a later subscription replaces it.
     */
    public final class SyncQueueItem {
        public Long rqId;
        public JSONObject rq;
        public ObservableEmitter<JSONObject> emitter;

        private ObservableOnSubscribe<JSONObject> observableOnSubscribe = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> em) throws Exception {
                emitter = em;
            }
        };

        /**
         * Created with Observable.create, so nothing happens until a subscriber arrives;
         * subscribing only records the emitter.
         */
        public io.reactivex.Observable<JSONObject> observable = io.reactivex.Observable.create(observableOnSubscribe);
        /**
         * Expiry is measured from construction, not from insertion into the queue. The timeout is
         * assigned before the item is added, so the expiry thread never sees the default of 0.
         */
        public long tsStart = System.currentTimeMillis();
        public long timeout = 0;

        SyncQueueItem(JSONObject jsonrq) {
            this.rq = jsonrq;
        }

        private SyncQueueItem() {
        }
        /**
         * Example: created at time T with a 30000 ms timeout, the item counts as expired from
         * T+30001 onwards.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - tsStart > timeout;
        }
    }

    /**
     * ArrayDeque is not thread-safe: the expiry thread, enqueue and sendLocationAndSyncUpdate all
     * synchronize on the mSyncQueue instance, and callers of find must do the same.
     */
    public final class SyncQueue extends ArrayDeque<SyncQueueItem> {
        /**
         * Once a second, removes expired items and signals onError("Timeout") to any subscriber;
         * items nobody subscribed to are dropped silently. An interrupt is only printed and the
         * loop continues.
         */
        private Thread mBackgrounThread = new Thread(new java.lang.Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    synchronized (mSyncQueue) {
                        Iterator<SyncQueueItem> iterator = mSyncQueue.iterator();
                        while (iterator.hasNext()) {
                            SyncQueueItem it = iterator.next();
                            if (it.isExpired()) {
                                if (it.emitter != null) {
                                    it.emitter.onError(new Exception("Timeout"));
                                }
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        });
        public SyncQueue() {
            mBackgrounThread.start();
        }

        /**
         * Linear scan comparing ids with Objects.equals, so a null id matches an item whose id is
         * not yet assigned; returns null when nothing matches.
         */
        public SyncQueueItem find(Long rqId) {
            for (SyncQueueItem it : this) {
                if (Objects.equals(it.rqId, rqId)) {
                    return it;
                }
            }

            return null;
        }
    }


    /**
     * Returns the live deque, not a copy; iterate or change it only while holding its monitor.
     */
    public ArrayDeque<SyncQueueItem> getSyncQueue() {
        return mSyncQueue;
    }

    /**
     * Returns the observable at once, while the id assignment, the _X_Rq_Id stamp and the
     * insertion into the queue happen on a new thread. A null timeout throws when it is unboxed on
     * that thread, and the item is then never queued.
     */
    public io.reactivex.Observable<JSONObject> enqueue(final JSONObject rq, final Long timeout) {
        final SyncQueueItem it = new SyncQueueItem(rq);

        Thread t = new Thread(new java.lang.Runnable() {
            @Override
            public void run() {
                synchronized (mSyncQueue) {
                    it.rqId = mQueueSeq++;
                }


                it.timeout = timeout;
                it.rq = rq;

                try {
                    rq.put("_X_Rq_Id", it.rqId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                synchronized (mSyncQueue) {
                    mSyncQueue.add(it);
                }
            }
        });

        t.start();

        return it.observable;
    }

    /**
     * The triggered sync can run before enqueue's thread has added the item; in that case the item
     * goes out with a later sync.
     */
    public io.reactivex.Observable<JSONObject> enqueueAndResync(final JSONObject rq, final Long timeout) {
        io.reactivex.Observable<JSONObject> r = enqueue(rq, timeout);

        resync();

        return r;
    }

    /**
     * Posts the location update and, in multi-message mode, the regions, plot and queued requests.
     * It returns false when GPS is off, on any exception, or when the response body cannot be
     * read. A reply that fails to dispatch still returns true but counts a missed heartbeat.
     */
    public boolean sendLocationAndSyncUpdate() {
        boolean success = true;

        if (isGPSDisabled()) {
            return false;
        }

        try {
            JSONArray syncMsgs = new JSONArray();
            JSONObject updateMsg = new JSONObject();

            // Stays -1 if the package lookup fails; the message is still sent with that value.
            int appVersionCode = -1;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            updateMsg.put("MessageId", "UpdateLocation");

            // Defaults passed to SyncRqData when there is no fix; latitude and longitude are then
            // left out of the message.
            Double lat = 0.0, lon = 0.0;
            Float bearing = 0.0f, spd = 0.0f;
            Location loc;

            // mCurrentLoc is read once into loc, so a concurrent setLocation cannot mix two fixes
            // in one message.
            if ((loc = mCurrentLoc) != null) {
                lat = loc.getLatitude();
                lon = loc.getLongitude();

                updateMsg.put("Latitude", lat);
                updateMsg.put("Longitude", lon);

                // Source 1 marks values taken from the Location itself. The speed_calculated extra
                // then replaces Speed with SpeedSource 2. bearing_calculated changes only the
                // bearing kept for SyncRqData and BearingSource; the Bearing field written here
                // stays. A fix with null extras throws and the whole call fails.
                if (loc.hasBearing()) {
                    bearing = loc.getBearing();
                    updateMsg.put("Bearing", bearing);
                    updateMsg.put("BearingSource", 1);
                }
                if (loc.hasSpeed()) {
                    spd = loc.getSpeed();
                    updateMsg.put("Speed", spd);
                    updateMsg.put("SpeedSource", 1);
                }
                if (loc.getExtras().containsKey("speed_calculated")) {
                    spd = loc.getExtras().getFloat("speed_calculated");
                    updateMsg.put("Speed", spd);
                    updateMsg.put("SpeedSource", 2);
                }
                if (loc.getExtras().containsKey("bearing_calculated")) {
                    bearing = loc.getExtras().getFloat("bearing_calculated");
                    updateMsg.put("BearingSource", 2);
                }
            } else {
                // Without a fix, MissedLocationUpdate is broadcast and the message goes out
                // without coordinates.
                Intent intent = new Intent("com.torvirex.taximan.intent.MissedLocationUpdate");
                sendBroadcast(intent);
            }


            updateMsg.put("AppVersionCode", appVersionCode);
            updateMsg.put("FbInstanceId", mInstIdToken);

            // True when the fix itself is mock or the system mock setting is on.
            updateMsg.put("IsMock", (isMockLocation(loc) || isMockLocationEnabled().booleanValue()) ? true : false);
            if (mRequestingVehicleData) {
                updateMsg.put("DataSync", "vehicle_location");
            }

            // Collects remote_id of every cached order that has not reached a final status, sent
            // as a comma-joined list such as "101,102".
            ArrayList<String> orderIds = new ArrayList<>();
            for (Map.Entry<HashMap<String, Object>, ? extends Model> e : getDatabase().getStore(Order.class).getInstances().entrySet()) {
                Model o = e.getValue();
                if (((Order)o).attainedFinalStatus()) {
                    continue;
                }

                orderIds.add(o.getString("remote_id"));
            }

            updateMsg.put("RequestedOrderIds", StringUtils.join(orderIds,","));
            syncMsgs.put(updateMsg);

            JSONObject regionsOverviewMessage = new JSONObject();
            regionsOverviewMessage.put("MessageId", "RegionsOverview");
            syncMsgs.put(regionsOverviewMessage);

            JSONObject plotMessage = new JSONObject();
            plotMessage.put("MessageId", "Plot");
            syncMsgs.put(plotMessage);

            WSHTTPSUrlConnection srvConn = new WSHTTPSUrlConnection(Application.this);
            // Multi-message mode posts the whole batch to /sync/; otherwise only the
            // UpdateLocation object goes to /user/updateLocation.
            if (mSettingsRegistry.getMultimessageSyncFeatures()) {
                srvConn.openUrlConnection("/sync/");
            } else {
                srvConn.openUrlConnection("/user/updateLocation");
            }

            srvConn.getHTTPSUrlConnection().setConnectTimeout(SettingsRegistry.Companion.on(Application.getInstance()).getHttpConnectionTimeout());
            srvConn.getHTTPSUrlConnection().setReadTimeout(SettingsRegistry.Companion.on(Application.getInstance()).getHttpReadTimeout());
            srvConn.getHTTPSUrlConnection().setRequestProperty("Accept-Encoding", "gzip,deflate");

            // Appends every non-expired queued request without removing it, so an item goes out
            // with each sync until the expiry thread or other code removes it.
            if (mSettingsRegistry.getMultimessageSyncFeatures()) {
                synchronized (mSyncQueue) {
                    Iterator<SyncQueueItem> it = mSyncQueue.iterator();
                    SyncQueueItem item;
                    while (it.hasNext()) {
                        if ((item = it.next()) == null || item.isExpired()) {
                            continue;
                        }
                        try {
                            syncMsgs.put(item.rq);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                }

                srvConn.preparePost(syncMsgs.toString());
            } else {
                srvConn.preparePost(updateMsg.toString());
            }



            // The bytes written must match the body passed to preparePost above, so both branches
            // test the same setting.
            DataOutputStream out =
                    new DataOutputStream(srvConn.getUrlConnection().getOutputStream());

            if (mSettingsRegistry.getMultimessageSyncFeatures()) {
                out.write(syncMsgs.toString().getBytes());
            } else {
                out.write(updateMsg.toString().getBytes());
            }

            out.close();

            InputStream in = null;

            // On an HTTP error, the error stream is read to the end and discarded, and the call is
            // marked as failed.
            try {
                in = new BufferedInputStream(srvConn.getUrlConnection().getInputStream());
            } catch (IOException e) {
                // Drain the error stream
                try {
                    srvConn.getHTTPSUrlConnection().getResponseCode();
                    InputStream es = srvConn.getHTTPSUrlConnection().getErrorStream();

                    String contentEncoding = null;

                    contentEncoding = srvConn.getHTTPSUrlConnection().getHeaderField("Content-Encoding");

                    InputStream from = SrvUrlConnection.decode(es, contentEncoding);

                    SrvUrlConnection.convertStreamToString(from);

                    es.close();
                } catch (Exception e2) {

                }

                success = false;
            }


            if (in != null) {
                String contentEncoding = srvConn.getHTTPSUrlConnection().getHeaderField("Content-Encoding");
                InputStream from = SrvUrlConnection.decode(in, contentEncoding);

                String str = SrvUrlConnection.convertStreamToString(from);
                in.close();
                from.close();

                // The response, decoded per Content-Encoding, goes to the message handlers
                // together with the fix, bearing and speed that were sent.
                if (!dispatchSyncResponse(str, new SyncRqData(loc, bearing, spd))) {
                    wsMissedHB();
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        // Every failure path costs exactly one miss here; a dispatch failure on a successful
        // response has already cost one above.
        if (!success) {
            wsMissedHB();
        }


        return success;
    }

    /**
     * Tries the reply as a JSON array first and then as a single object. Example: "[{...},{...}]"
     * goes to the array path, "{...}" to the single path, and text that is neither returns false.
     */
    public boolean dispatchSyncResponse(String in, SyncRqData d) {

        boolean ret;

        try {
            JSONArray arr;
            arr = new JSONArray(in);

            return dispatchArrayOfMessages(arr, d);

        } catch (JSONException e) {
            try {
                JSONObject msg;
                msg = new JSONObject(in);

                return dispatchSingleMessage(msg, d);
            } catch (JSONException j) {
                j.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Each element is either a nested array, handled recursively, or an object passed to a
     * handler. ret turns false only for elements that are neither, such as a bare number; the
     * results of nested arrays and of the handlers do not affect it.
     */
    private boolean dispatchArrayOfMessages(JSONArray in, SyncRqData d) {
        boolean ret = true;
        int l = in.length();
        for (int i = 0; i < l; ++i) {
            try {
                dispatchArrayOfMessages(in.getJSONArray(i), d);
                continue;
            } catch (JSONException e) {
                try {
                    dispatchSingleMessage(in.getJSONObject(i), d);
                    continue;
                } catch (JSONException j) {
                }
            }
            ret = false;
        }

        return ret;
    }

    /**
     * MessageHandler chooses the handler for the message, which also receives the data of the
     * request being answered.
     */
    private boolean dispatchSingleMessage(JSONObject msg, SyncRqData d) {
        return MessageHandler.Companion.getHandler(msg, d).dispatchMessage();
    }


    /**
     * The location, bearing and speed captured when the request was built, so handlers see the
     * values actually sent rather than a newer fix.
     */
    public static class SyncRqData {
        public Location loc;
        public Float bearing;
        public Float spd;

        public SyncRqData(Location loc, Float bearing, Float spd) {
            this.loc = loc;
            this.bearing = bearing;
            this.spd = spd;
        }
    }


    /**
     * Cancels the periodic task without interrupting a run in progress, then releases the wake
     * lock and stops the location service. It binds to WatchdogService only to call stop() and
     * unbind; BIND_AUTO_CREATE creates the service for that if it is not running. Finally it
     * leaves the plot topic.
     */
    public void stopLocationUpdates() {
        synchronized (mLocUpdSchFutureGuard) {
            if (mLocUpdSchFuture != null) {
                mLocUpdSchFuture.cancel(false);
            }

            mLocUpdSchFuture = null;
        }

        mWakeLock.release();

        stopService(new Intent(this, mLocationServiceClass));

        bindService(new Intent(Application.getInstance(), WatchdogService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                WatchdogService.LocalBinder binder = (WatchdogService.LocalBinder)service;
                WatchdogService ws = binder.getService();

                ws.stop();
                Application.this.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);

        FirebaseMessaging fm = FirebaseMessaging.getInstance();

        fm.unsubscribeFromTopic("plot");
    }

    /**
     * NMEA-derived fix kept apart from mCurrentLoc; the sync request reads only mCurrentLoc.
     */
    private Location mCurrentLocNMEA;
    public Location getLocationNMEA() {
        return mCurrentLocNMEA;
    }
    public void setLocationNMEA(Location loc) {
        mCurrentLocNMEA = loc;
    }

    private Location mCurrentLoc;
    private Order mCurrentOrder;
    public Location getLocation() {
        return mCurrentLoc;
    }

    /**
     * A mock fix, or the system mock setting, posts true to the mock LiveData; nothing here posts
     * false. A null fix is ignored and mCurrentLoc keeps the last real value.
     */
    public void setLocation(Location loc) {
        if (isMockLocation(loc) || isMockLocationEnabled()) {
            getMockLocationEnabledLiveData().postValue(true);
        }
        if (loc != null) {
            mCurrentLoc = loc;

            float mbearing = (float)0.0;
            float mspeed = (float)0.0;
            if (mCurrentLoc.hasBearing()) {
                mbearing = mCurrentLoc.getBearing();
            }

            if (mCurrentLoc.hasSpeed()) {
                mspeed = mCurrentLoc.getSpeed();
            }

            if (mCurrentLoc.getExtras().containsKey("speed_calculated")) {
                mspeed = mCurrentLoc.getExtras().getFloat("speed_calculated");
            }

            if (mCurrentLoc.getExtras().containsKey("bearing_calculated")) {
                mbearing = mCurrentLoc.getExtras().getFloat("bearing_calculated");
            }
        }

    }

    /**
     * Monitor that waitTillShowMessagesEnabled blocks on and enableShowMessages notifies.
     */
    private Object mSHowMessagesEnabledMonitor = new Object();
    /**
     * The initial true is overridden in onCreate, which forces false until the stored preference
     * turns it back on.
     */
    private boolean mShowMessagesEnabled = true;

    /**
     * The flag is set inside the monitor before notifyAll, so a waiter re-checking the loop
     * condition sees true; it is then persisted asynchronously.
     */
    public void enableShowMessages() {
        synchronized (mSHowMessagesEnabledMonitor) {
            mShowMessagesEnabled = true;
            mSHowMessagesEnabledMonitor.notifyAll();
        }

        commitShowMessageStatus();
    }

    /**
     * No waiter is woken here; disabling only affects later calls to waitTillShowMessagesEnabled.
     */
    public void disableShowMessages() {
        mShowMessagesEnabled = false;

        commitShowMessageStatus();
    }

    /**
     * The executor task writes the flag's value at the time it runs, so after a quick enable and
     * disable both commits store the latest value.
     */
    private void commitShowMessageStatus() {
        mstpExecutor.execute(new java.lang.Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs;
                prefs = getSharedPreferences(
                        getPackageName() + "_prefs",
                        MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ShowMessagesEnabled", mShowMessagesEnabled);
                editor.commit();
            }
        });
    }

    public boolean showMessagesEnabled() {
        return mShowMessagesEnabled;
    }

    /**
     * Blocks until showing messages is enabled; the while loop re-checks after every wake-up,
     * which covers spurious wake-ups, and an interrupt ends the wait with InterruptedException.
     */
    public void waitTillShowMessagesEnabled() throws InterruptedException {
        synchronized (mSHowMessagesEnabledMonitor) {
            if (showMessagesEnabled()) {
                return;
            }

            while (!showMessagesEnabled()) {
                mSHowMessagesEnabledMonitor.wait();
            }

            return;
        }
    }

    /**
     * The ActivityLifecycleCallbacks methods all have empty bodies, so none of them changes any
     * state here.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }
    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
    /**
     * On the executor, disables the keyguard and then acquires and at once releases a full wake
     * lock. ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on briefly
     * after the release.
     */
    public void unlockScreen() {
        Application.getInstance().getSTPExecutor().execute(new java.lang.Runnable() {
            @Override
            public void run() {
                PowerManager.WakeLock scrnWakeLock = null;
                try {
                    PowerManager pm = (PowerManager)Application.this.getSystemService(POWER_SERVICE);

                    KeyguardManager km =
                            (KeyguardManager) Application.this.getSystemService(Context.KEYGUARD_SERVICE);
                    KeyguardManager.KeyguardLock kl = km.newKeyguardLock("TmanKeyguardLock");
                    kl.disableKeyguard();

                    scrnWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "com.torvirex.taximan:ScreenOnWakeLock");
                    scrnWakeLock.acquire();
                    scrnWakeLock.release();

                } catch (Exception e) {
                    e.printStackTrace();

                    // The wake lock is released again only if the failure came after it was
                    // created.
                    if (scrnWakeLock != null) {
                        try {
                            scrnWakeLock.release();
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the legacy mock_location secure setting: any value other than "0" counts as enabled,
     * and a missing value, which makes equals throw on null, counts as disabled.
     */
    public static Boolean isMockLocationEnabled(Context context) {
        try {
            return !Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0");
        } catch (NullPointerException e) {
            return false;
        }
    }
    /**
     * True when the system setting allows mock locations or the current fix itself came from a
     * mock provider.
     */
    public Boolean isMockLocationEnabled() {

        return isMockLocationEnabled(this) || (mCurrentLoc != null && isMockLocation(mCurrentLoc));
    }

    /**
     * Null-safe: a missing fix never counts as mock.
     */
    public static boolean isMockLocation(Location location) {
        return ((location != null) &&
                (location.isFromMockProvider()));
    }


    /**
     * Receives true from setLocation whenever a mock source is detected.
     */
    private MutableLiveData<Boolean> mMockLocationEnabledLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getMockLocationEnabledLiveData() {
        return mMockLocationEnabledLiveData;
    }

    /**
     * Counts updateNmeaCounter calls since the last resetNmeaCounter. Changes go through the
     * executor under mNMEACounterLock, and volatile lets getNMEARate read the value without taking
     * the lock.
     */
    private volatile Integer mNMEACounter = 0;
    private final Object mNMEACounterLock = new Object();

    public int getNMEARate() {
        return mNMEACounter;
    }

    /**
     * The increment runs on the two-thread executor, so an increment queued just before a reset
     * may finish after it.
     */
    public void updateNmeaCounter() {
        mstpExecutor.execute(new java.lang.Runnable() {
            @Override
            public void run() {
                synchronized (mNMEACounterLock) {
                    ++mNMEACounter;
                }
            }
        });
    }

    /**
     * Resets on the executor, so the count read right after this call may still show the old
     * value.
     */
    public void resetNmeaCounter() {
        mstpExecutor.execute(new java.lang.Runnable() {
            @Override
            public void run() {
                synchronized (mNMEACounterLock) {
                    mNMEACounter = 0;
                }
            }
        });
    }

}
