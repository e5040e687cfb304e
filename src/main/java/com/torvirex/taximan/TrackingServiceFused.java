/*
 * IntentService that handles fused-location results carried in intents, keeping the latest
 * accepted fix in static state. It drops fixes that are null or whose accuracy is worse than
 * DESIRED_ACCURACY. It fills in missing speed and bearing from the previous accepted fix, and
 * stamps the extras with a processing timestamp and the accuracy. Each accepted fix becomes
 * sLastLocation and is handed to Application.getInstance().setLocation. Because sLastLocation and
 * lastTs are static, they persist across service instances for the life of the process.
 */
package com.torvirex.taximan;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

@Deprecated
public
class TrackingServiceFused extends IntentService {
    public static final String TAG = TrackingServiceFused.class.getSimpleName();
    private static final HashMap<Integer, Integer> sSpeedToUpdateIntervalMap = new HashMap<>();
    /**
     * Accuracy limit in meters; fixes with a larger reported accuracy radius are discarded.
     */
    public static float DESIRED_ACCURACY = 800;
    private static Location sLastLocation;
    /**
     * Set when the class loads, so the first accepted fix measures elapsed time from then.
     */
    private static long lastTs = System.currentTimeMillis();

    public static Location getLastLocation() {
        return sLastLocation;
    }

    public static boolean hasLastLocation() {
        return sLastLocation != null;
    }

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
            String updateMsg = params[1];
            try {
                openUrlConnection(params);
                preparePost(updateMsg);
                DataOutputStream out = new DataOutputStream(getUrlConnection().getOutputStream());
                out.write(updateMsg.getBytes());
                out.close();

                InputStream in = new BufferedInputStream(getUrlConnection().getInputStream());
                String s = convertStreamToString(in);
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

    public void onLocationChanged_LocationListenerInterface(Location location) {
    }

    public TrackingServiceFused() {
        // The name passed to IntentService for its worker thread.
        super(TrackingServiceFused.class.getSimpleName() + "Instance");
    }

    @Override
    public synchronized void onHandleIntent(Intent intent) {
        // Intents without a LocationResult are ignored.
        if (LocationResult.hasResult(intent)) {
            // get the location
            LocationResult locationResult = LocationResult.extractResult(intent);
            Location location = locationResult.getLastLocation();

            if (location == null) {
                return;
            }
            // discard if too crude. Leave the previous measurement
            if(location.hasAccuracy() && location.getAccuracy() > DESIRED_ACCURACY) {
                return;
            }
            long now = System.currentTimeMillis();
            // Whole seconds by integer division, so 2500 ms gives 2.
            long elapsedSec = (now-lastTs)/1000;
            lastTs = now;

            if(!location.hasSpeed() && sLastLocation != null && elapsedSec > 0) {
                float distanceHorizontalM = sLastLocation.distanceTo(location);

                // Speed in meters per second. Example: 30 m over 2 s gives 15. When fixes are
                // under a second apart, elapsedSec is 0 and no speed is filled in.
                location.setSpeed(distanceHorizontalM/elapsedSec);
            }
            if(!location.hasBearing() && sLastLocation != null) {
                // bearingTo returns -180..180 degrees, which % 360 leaves unchanged, so westward
                // bearings stay negative.
                float bearingDegrees = sLastLocation.bearingTo(location) % 360;
                location.setBearing(bearingDegrees);
            }

            // we have a new location. Update last position
            sLastLocation = location;

            Bundle extras = location.getExtras();

            // Creates and attaches a Bundle when none exists, so the puts below land on the
            // location itself.
            if(extras == null) {
                extras = new Bundle();
                location.setExtras(extras);
            }

            // Records when this service processed the fix, not the fix's own time, as Europe/Sofia
            // local time.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
            Date now2 = new Date();
            extras.putString("internal_ts", format.format(now2));

            if(location.hasAccuracy()) {
                extras.putFloat("accuracy", location.getAccuracy());
            }

            Application.getInstance().setLocation(sLastLocation);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
         return null;
     }

    @Override
     public void onCreate(){
         super.onCreate();
    }
}
