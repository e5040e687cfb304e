/*
 * Asks the fused location provider for the last known location as soon as it is built, and lets
 * callers either wait for the answer or be called back. The success listener stores any non-null
 * location and calls the callbacks. Both success and failure release one permit on a semaphore
 * that starts with none, so waitForResult blocks until one of them has run.
 */
package com.torvirex.taximan.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Semaphore;

public class FusedLastLocHelper {
    LocationCallbacks mCallbacks;
    private static final String TAG = FusedLastLocHelper.class.getSimpleName();
    private FusedLocationProviderClient fusedLocationClient = null;
    private Context mCtx;
    private Location mLastKnownLocation = null;
    private Semaphore mSyncSem = new Semaphore(0);

    public FusedLastLocHelper(Context ctx){
        mCtx = ctx;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
        // The listener is tied to the context cast to Activity, so a non-Activity context throws
        // ClassCastException; such listeners run on the main thread, so waitForResult must not be
        // called there or it waits forever.
        fusedLocationClient.getLastLocation()
            .addOnSuccessListener((Activity) mCtx, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        mLastKnownLocation = location;
                        if (mCallbacks != null) {
                            mCallbacks.onResult(location);
                        }
                    }
                    mSyncSem.release();
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d(TAG, "Fail!" + e.getMessage());
                    mSyncSem.release();
                }
            });
    }
    public FusedLastLocHelper(Context ctx, LocationCallbacks callbacks){
        // The request starts inside this(ctx) before the callbacks are set, so a result that
        // arrives first skips them.
        this(ctx);
        mCallbacks = callbacks;
    }
    public Location getLastKnownLocation(){
        return mLastKnownLocation;
    }

    public boolean hasLastKnownLocation(){
        return mLastKnownLocation != null;
    }

    public void waitForResult() throws InterruptedException {
        // Each request releases a single permit, so a second wait after it has been taken blocks.
        mSyncSem.acquire();
    }


    public static abstract class LocationCallbacks {
        public abstract void onResult(Location... location);
        public void onClientConnectionSuspended(int i) {}
    }
}
