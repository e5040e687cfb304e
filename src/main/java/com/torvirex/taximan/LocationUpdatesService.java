/*
 * onStartCommand returns START_NOT_STICKY at once, so no work follows a start. When the later code
 * runs, it proceeds in order: it reads a stop action and interval extras, posts a foreground
 * notification, and connects a GoogleApiClient. onConnected then builds a LocationRequest when one
 * is needed and checks the LoggedIn and InService preferences. It then either registers or removes
 * fused location updates, which are delivered through a PendingIntent to TrackingServiceFused, and
 * it disconnects the client afterwards.
 */
package com.torvirex.taximan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationUpdatesService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public final String TAG = LocationUpdatesService.class.getSimpleName();

    /**
     * Default intervals in milliseconds, copied into the mutable fields below and replaced by
     * positive intent extras.
     */
    public static final long UPDATE_INTERVAL = 5000; // milliseconds
    public static final long FASTEST_UPDATE_INTERVAL = 3000; // milliseconds
    public static final String ACTION_STOP_UPDATES = "StopUpdates";
    /**
     * Used both to create the notification channel and to build the notification, so the two must
     * match.
     */
    private static String CHANNEL_ID = "com.torvirex.taximan.notification.channel.main_notification";

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private long mUpdateInterval = UPDATE_INTERVAL;
    private long mFastestUpdateInterval = FASTEST_UPDATE_INTERVAL;
    /**
     * Set in onStartCommand and read in onConnected. The fastestUpdateInterval check runs last and
     * sets the final value. For example, an updateInterval extra of 10000 with no fastest extra
     * leaves this false, so the existing request is reused.
     */
    private boolean mNewLocRequestRequired = true;
    private boolean mStopUpdates = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Always true: the service is disabled and never starts location updates
        if ("See ForegroundService".equals("See ForegroundService"))
        {
            return START_NOT_STICKY;
        }

        super.onStartCommand(intent, flags, startId);
        // Only the ACTION_STOP_UPDATES action stops updates. A null intent, such as a sticky
        // restart, or any other action means start.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(ACTION_STOP_UPDATES)) {
            mStopUpdates = false;
        } else {
            mStopUpdates = true;
        }
        if (intent != null && intent.hasExtra("updateInterval")) {
            // A missing extra reads as 0. Any value that is not positive keeps the previous
            // interval.
            int updateInterval = intent.getIntExtra("updateInterval", 0);
            if (updateInterval > 0) {
                mUpdateInterval = updateInterval;
                mNewLocRequestRequired = true;
            } else {
                mNewLocRequestRequired = false;
            }
        } else {
            mNewLocRequestRequired = false;
        }
        if (intent != null && intent.hasExtra("fastestUpdateInterval")) {
            int fastestUpdateInterval = intent.getIntExtra("fastestUpdateInterval", 0);
            if (fastestUpdateInterval > 0) {
                mFastestUpdateInterval = fastestUpdateInterval;
                mNewLocRequestRequired = true;
            } else {
                mNewLocRequestRequired = false;
            }
        } else {
            mNewLocRequestRequired = false;
        }

        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // Tapping the notification opens DashboardActivity. FLAG_IMMUTABLE keeps the intent from
        // being altered by its receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        CharSequence name = getString(R.string.channel_name);
        String description = getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Notification channels exist from API 26 on. On older versions NotificationCompat ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_message))
                .setContentIntent(pendingIntent)
                .setTicker(getText(R.string.ticker_text))
                .build();
        // startForeground needs a non-zero id. This keeps the service in the foreground with the
        // notification shown.
        startForeground(1, notification);

        // Connecting is asynchronous, and the actual request or removal happens in onConnected.
        mGoogleApiClient.connect();
        // With START_STICKY the system may restart the service with a null intent, which the
        // checks above treat as a start request.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // The client is built here so it exists before any onStartCommand calls connect() and
        // before onDestroy calls disconnect().
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The existing request is reused unless none exists yet or the last start changed an
        // interval.
        if (mLocationRequest == null || mNewLocRequestRequired) {
            createLocationRequest();
        }

        SharedPreferences prefs = getSharedPreferences(
                getPackageName() + "_prefs", MODE_PRIVATE);
        boolean loggedIn = prefs.getBoolean("LoggedIn", false);
        // With no stored preferences, LoggedIn reads false, so updates are removed rather than
        // started.
        boolean inService = prefs.getBoolean("InService", true);

        if (!loggedIn || !inService || mStopUpdates) {
            // Removal needs a connected client, so the disconnect waits for the removal result.
            PendingResult<Status> pendingResult = stopLocationUpdates();
            pendingResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mGoogleApiClient.disconnect();
                }
            });
        } else {
            startLocationUpdates();
            // The client disconnects right after the request is sent, without waiting for a
            // result.
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    protected void startLocationUpdates() {
        // Request code 1 and the same target intent are used in both methods. The PendingIntents
        // therefore match, so stopLocationUpdates removes what this method registered.
        Intent in = new Intent(this, TrackingServiceFused.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, in, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                    pendingIntent);
        } catch (SecurityException e) {
            // requestLocationUpdates throws SecurityException without location permission. The
            // exception is only printed, and no updates are registered.
            e.printStackTrace();
        }
    }

    protected PendingResult<Status> stopLocationUpdates() {
        Intent in = new Intent(this, TrackingServiceFused.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, in, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        return LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, pendingIntent);
    }

    protected LocationRequest createLocationRequest() {
        // High accuracy priority. Both intervals are in milliseconds, taken from the current field
        // values.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(mUpdateInterval);
        mLocationRequest.setFastestInterval(mFastestUpdateInterval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }
}
