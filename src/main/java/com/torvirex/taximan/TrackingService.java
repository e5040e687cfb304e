/*
 * Started foreground service that, from onCreate, asks the GPS provider for every location change.
 * For each fix it posts a JSON "UpdateLocation" message to "/user/updateLocation" through a fresh
 * UpdateLocationTask. onStartCommand shows a toast and promotes the service to the foreground with
 * a custom notification layout. onBind returns null, so the service can only be started, not
 * bound. Provider status changes are only reported to the user as toasts.
 */
package com.torvirex.taximan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public
class TrackingService extends Service {
    private Intent workIntent;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Background POST: params[0] is the path, params[1] is the JSON body. The reply is parsed into
     * mRespJson, and the result says whether the whole exchange succeeded.
     */
    class UpdateLocationTask extends BaseSrvAsyncTask<WSHTTPSUrlConnection> {
        protected JSONObject mRespJson;

        public UpdateLocationTask(Context ctx) {
            super(new WSHTTPSUrlConnection(ctx));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("AsyncTask", "onPreExecute");
        }

        @Override
        protected void onPostExecute(Boolean bRes) {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Read outside the try, so a call with fewer than two params fails before any
            // connection is opened.
            String updateMsg = params[1];
            try {
                // The order is fixed: open, configure the POST, write the body, then read the
                // reply. Configuration must happen before getOutputStream connects.
                openUrlConnection(params);
                preparePost(updateMsg);
                DataOutputStream out = new DataOutputStream(getUrlConnection().getOutputStream());
                out.write(updateMsg.getBytes());
                out.close();

                InputStream in = new BufferedInputStream(getUrlConnection().getInputStream());
                String s = convertStreamToString(in);
                // A reply that is not a JSON object throws JSONException, which the catch turns
                // into false, leaving mRespJson unset.
                mRespJson = new JSONObject(s);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                ((HttpsURLConnection)getUrlConnection()).disconnect();
            }
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A new task for each fix, because an AsyncTask instance can be executed only
                // once.
                UpdateLocationTask tUpdateLocation = new UpdateLocationTask(getApplicationContext());
                getSharedPreferences(getPackageName() + "_prefs", Context.MODE_PRIVATE);

                JSONObject updateMsg = new JSONObject();
                try {
                    updateMsg.put("MessageId", "UpdateLocation");
                    updateMsg.put("Latitude", location.getLatitude());
                    updateMsg.put("Longitude", location.getLongitude());
                    // The path and serialized body become params[0] and params[1] in
                    // doInBackground.
                    tUpdateLocation.execute("/user/updateLocation", updateMsg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Toast.makeText(getApplicationContext(), "GPS status changed", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProviderEnabled(String provider) {
                Toast.makeText(getApplicationContext(), "GPS provider enabled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProviderDisabled(String provider) {
                Toast.makeText(getApplicationContext(), "GPS provider disabled", Toast.LENGTH_LONG).show();
            }
        };
        // A minimum time of 0 ms and distance of 0 m deliver every GPS update. Without the
        // location permission, this call throws a SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Tracking service starting", Toast.LENGTH_SHORT).show();

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this.getApplicationContext());
        // The counter is local, so the notification number is always 1.
        int mNotificationCount = 0;

        mNotifyBuilder.setNumber(++mNotificationCount)
                .setSmallIcon(R.drawable.abc_btn_switch_to_on_mtrl_00001)
                .setContentTitle("GPS Tracking");
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.gps_tracking_notification);
        mNotifyBuilder.setContent(remoteView);
        // Notification id 5 identifies this service's foreground notification.
        startForeground(5, mNotifyBuilder.build());

        return Service.START_STICKY;
    }
    @Override
    public void onDestroy() {
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
