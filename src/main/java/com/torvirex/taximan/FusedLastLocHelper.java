/*
 * Fetches the device's last known location once through a GoogleApiClient with the
 * LocationServices API, and hands it to an optional LocationCallbacks object or to a thread
 * blocked in waitForResult. Each constructor builds a client and starts connecting at once, so
 * nothing else needs calling to start the request. onConnected reads the location, releases the
 * semaphore, notifies the callbacks and disconnects. onConnectionFailed notifies the callbacks
 * with no location and also releases the semaphore, so a waiter wakes in both cases. A suspended
 * connection only notifies the callbacks and releases nothing.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.Semaphore;

@Deprecated
public class FusedLastLocHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final static String TAG = FusedLastLocHelper.class.getSimpleName();

    /**
     * Owned by this instance; each constructor builds a new client for it before connecting.
     */
    private GoogleApiClient mGoogleApiClient;

    private Context mCtx;
    private Location mLastKnownLocation;
    /**
     * Stays null when the one-argument constructor is used; the result is then only available
     * through getLastKnownLocation after waitForResult returns.
     */
    LocationCallbacks mCallbacks;

    private Semaphore mSyncSem = new Semaphore(0); // released once the last location request has finished, so waitForResult() can block until then

    public FusedLastLocHelper(final Context ctx) {
        mCtx = ctx;
        // Building the GoogleApi client
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    public FusedLastLocHelper(final Context ctx, LocationCallbacks callbacks) {
        mCtx = ctx;
        mCallbacks = callbacks;

        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    public Location getLastKnownLocation() {
        return mLastKnownLocation;
    }
    public boolean hasLastKnownLocation() {
        // False until onConnected runs, and still false after a connection failure or when the
        // fused provider returned no location.
        return mLastKnownLocation != null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once connected with google api, get the location
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // The permit is released before the callbacks run, and mLastKnownLocation is already set,
        // so a thread woken in waitForResult can read it at once.
        mSyncSem.release();

        if (mCallbacks != null)
            mCallbacks.onResult(mLastKnownLocation);

        // The client is disconnected right after the single read, because this helper only ever
        // needs one location.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // No permit is released here, so a thread blocked in waitForResult keeps waiting after a
        // suspension.
        if (mCallbacks != null)
            mCallbacks.onClientConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Here the callbacks run before the permit is released, the opposite order to onConnected.
        if (mCallbacks != null)
            mCallbacks.onResult();
        mSyncSem.release();
    }

    public void waitForResult() throws InterruptedException {
        // Takes the single permit that a result releases; a second call on the same instance
        // blocks until another release happens.
        mSyncSem.acquire();
    }

    public static abstract class LocationCallbacks {
        public void onClientConnectionSuspended(int cause) {
        }

        // called without arguments when no location has been reported
        public abstract void onResult(Location... locations);
    }
}
