/*
 * Shows a Google map with a yellow marker for this device's position and one labelled marker per
 * vehicle. onCreate builds the status icon tables, the view model and two receivers, and
 * onMapReady stores the map, places the device marker and attaches the camera listener and the
 * vehicle observer. Each vehicle broadcast copies the Application's vehicle data into the shared
 * LiveData, and the observer then adds, moves or removes markers to match it. Each location
 * broadcast slides the device marker to the new point and, unless the user has zoomed away from
 * the target zoom, moves the camera along with it; until onMapReady sets mMap, location broadcasts
 * are ignored.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.torvirex.taximan.pojo.VehicleLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@Deprecated
public class MapActivity extends BaseAppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Null until onMapReady runs; the location receiver checks it before touching markers or the
     * camera.
     */
    private GoogleMap mMap;
    /**
     * Device-position marker, created in onMapReady if a last location exists, otherwise on the
     * first location broadcast.
     */
    private Marker mMarker;
    private BroadcastReceiver mLocationUpdateReceiver;
    /**
     * Vehicle markers keyed by vehicleId; the observer keeps exactly the ids present in the latest
     * update.
     */
    private HashMap<Long,Marker> mMarkerMap = new HashMap<Long,Marker>();
    /**
     * Only login statuses 1, 2 and 4 have entries here and in mIconColorMap; makeIcon expects the
     * status to be one of them.
     */
    private HashMap<Integer,Drawable> mIconMap = new HashMap<>();
    private HashMap<Integer,Integer> mIconColorMap = new HashMap<>();

    /**
     * Registered in onStart and unregistered in onStop, so vehicle updates arrive only while the
     * activity is visible.
     */
    private BroadcastReceiver mVehicleLocationsUpdateReceiver;

    /**
     * Zoom used whenever the camera follows the device; onCameraChange compares against it to
     * detect a user zoom.
     */
    private static final float sTargetMapZoomLevel = 15f;
    /**
     * True after the user zooms away from sTargetMapZoomLevel; while set, location updates move
     * the marker but not the camera.
     */
    private boolean mZoomMode =false;
    /**
     * Stays -1 until the first camera change, so that first change is never taken as a user zoom.
     */
    private float mCurrentMapZoomLevel = -1;

    @Override
    public void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(Application.getInstance()).registerReceiver(mVehicleLocationsUpdateReceiver,
                new IntentFilter("com.torvirex.taximan.VehicleLocationUpdate"));

        Application.getInstance().requestingVehicleData(true);
        Application.getInstance().setActiveContext(Application.getInstance());
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(Application.getInstance()).unregisterReceiver(mVehicleLocationsUpdateReceiver);
        Application.getInstance().requestingVehicleData(false);
    }

    /**
     * Renders a vehicle marker bitmap by inflating map_car_marker, setting the car number text and
     * the status drawable, then letting IconGenerator draw it with the status text style and no
     * bubble background. A new bitmap is built for every vehicle on every update.
     */
    private Bitmap makeIcon(int status, String text) {
        IconGenerator ig = new IconGenerator(this);
        View v = getLayoutInflater().inflate(R.layout.map_car_marker,null);

        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView txt = (TextView) v.findViewById(R.id.text);
        txt.setText(text);
        img.setImageDrawable(mIconMap.get(status));

        ig.setContentView(v);
        ig.setTextAppearance(mIconColorMap.get(status));
        ig.setBackground(null);
        Bitmap bm = ig.makeIcon();

        return bm;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        MapView mv = (MapView)findViewById(R.id.map);
        if(mv != null) {
            mv.getMapAsync(this);
            mv.onCreate(savedInstanceState);
        }

        // Statuses 2 and 4 share the red car and the busy text style, while 1 gets the green car
        // and the free style.
        mIconMap.put(1, getResources().getDrawable(R.mipmap.car_green_192));
        mIconMap.put(2, getResources().getDrawable(R.mipmap.car_red_192));
        mIconMap.put(4, getResources().getDrawable(R.mipmap.car_red_192));
        mIconColorMap.put(1, R.style.TxtSm_MapTaxiIcon_Free);
        mIconColorMap.put(2, R.style.TxtSm_MapTaxiIcon_Busy);
        mIconColorMap.put(4, R.style.TxtSm_MapTaxiIcon_Busy);

        // Scoped to this activity, so this is the same instance onMapReady observes.
        ViewModel vm = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);

        mVehicleLocationsUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored; the data is read from Application and pushed
                // into the LiveData, which fires the observer.
                vm.getVehicleData().setValue(Application.getInstance().getVehicleLocationData());
            }
        };


        // Missing latitude or longitude extras default to 0.
        mLocationUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                double lat = intent.getDoubleExtra("latitude",0);
                double lon = intent.getDoubleExtra("longitude",0);
                final LatLng pos = new LatLng(lat,lon);

                if(mMap != null) {
                    if (mMarker == null) {
                        createMarker(pos);
                    } else {

                        // Each broadcast starts its own animation on a Handler bound to the
                        // current thread's looper.
                        final Handler handler = new Handler();
                        final long start = SystemClock.uptimeMillis();
                        final Interpolator interpolator = new LinearInterpolator();

                        LatLng initialPosition = mMarker.getPosition();

                        final double latDiff = pos.latitude - initialPosition.latitude;
                        final double lngDiff = pos.longitude - initialPosition.longitude;

                        // Move the marker from its previous position to the new one over 800 ms
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                long elapsed = SystemClock.uptimeMillis() - start;
                                // Fraction of the 800 ms animation elapsed, e.g. 200 ms gives
                                // 0.25.
                                float t = interpolator.getInterpolation( (float)elapsed/800);

                                // Reversed into the fraction still to go and clamped at 0: 200 ms
                                // gives t = 0.75, so the point sits a quarter of the way from the
                                // old position to pos; at 800 ms or later t is 0 and the point
                                // equals pos.
                                t = Math.max(1-t,0);

                                LatLng pt = new LatLng(pos.latitude - latDiff*t, pos.longitude - lngDiff*t);
                                mMarker.setPosition(pt);

                                // Uses the target zoom, so the resulting camera change keeps
                                // mZoomMode false.
                                if(!mZoomMode) {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pt, sTargetMapZoomLevel));


                                    // Rotates to the broadcast bearing while keeping the target
                                    // and zoom just set.
                                    if (intent.hasExtra("bearing")) {
                                        float bearing = intent.getFloatExtra("bearing", 0);
                                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition
                                                (new CameraPosition.Builder()
                                                        .target(mMap.getCameraPosition().target)
                                                        .zoom(mMap.getCameraPosition().zoom)
                                                        .bearing(bearing)
                                                        .build()));
                                    }

                                    if (intent.hasExtra("speed")) {
                                        float speed = intent.getFloatExtra("speed", -1);

                                    }
                                }

                                // Reposts every 12 ms until t reaches 0, i.e. roughly 67 frames
                                // over 800 ms.
                                if(t > 0.0) {
                                    handler.postDelayed(this, 12);
                                }
                            }
                        });

                    }

                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are read into a local that nothing below uses.
        SharedPreferences sp = getSharedPreferences(getPackageName()+ "_prefs",MODE_PRIVATE);
        MapView mv = (MapView)findViewById(R.id.map);
        if(mv!= null) {
            mv.onResume();
        }


        // On API 26 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if(Build.VERSION.SDK_INT >= 26) {
            registerReceiver(mLocationUpdateReceiver,new IntentFilter("com.torvirex.taximan.intent.LocationUpdate"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLocationUpdateReceiver,new IntentFilter("com.torvirex.taximan.intent.LocationUpdate"));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapView mv = (MapView)this.findViewById(R.id.map);
        if(mv!= null) {
            mv.onLowMemory();
        }
    }


    /**
     * Forwards the pause to the MapView and drops the location receiver registered in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        MapView mv = (MapView)findViewById(R.id.map);
        if(mv!= null) {
            mv.onPause();
        }
        // unregisterReceiver throws if the receiver is not registered; the error is caught and
        // printed so pausing continues.
        try {
            unregisterReceiver(mLocationUpdateReceiver);
        }catch(Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * The MapView needs each lifecycle call forwarded, as done here and in the other lifecycle
     * methods.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        MapView mv = (MapView)findViewById(R.id.map);
        if(mv!= null) {
            mv.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Put before super so the flag is in the bundle that gets saved.
        savedInstanceState.putBoolean("configChange", true);
        super.onSaveInstanceState(savedInstanceState);
        MapView mv = (MapView)findViewById(R.id.map);
        if(mv!= null) {
            mv.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Requires mMap to be set; replaces the reference held in mMarker with the new marker.
     */
    private void createMarker(LatLng lastKnownLocation) {
        mMarker = mMap.addMarker(new MarkerOptions().position(lastKnownLocation).title("*"));
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.car_yellow_192));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // May be null, in which case no device marker or camera move happens until a location
        // broadcast arrives.
        Location loc = Application.getInstance().getLocation();
        if(loc != null) {
            LatLng lastKnownLocation = new LatLng(loc.getLatitude(), loc.getLongitude());

            createMarker(lastKnownLocation);

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownLocation, sTargetMapZoomLevel));

            if (loc.hasBearing()) {
                float bearing = loc.getBearing();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition
                        (new CameraPosition.Builder()
                                .target(mMap.getCameraPosition().target)
                                .zoom(mMap.getCameraPosition().zoom)
                                .bearing(bearing)
                                .build()));
            }
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Tracks whether the user has zoomed. A zoom within 0.00001 of 15 clears zoom mode; any
        // other zoom sets it, but only after a first level has been recorded. For example, the
        // first callback at zoom 2 leaves mZoomMode false and records 2, a later zoom to 12 sets
        // it, and zooming back to exactly 15 clears it.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if(Math.abs(cameraPosition.zoom - sTargetMapZoomLevel) < 0.00001) {
                    mZoomMode = false;
                }else {
                    if(mCurrentMapZoomLevel > -1) {
                        mZoomMode = true;
                    }
                }

                // Records the new level, which also makes later non-target zooms count as user
                // zooms.
                if(Math.abs(cameraPosition.zoom - mCurrentMapZoomLevel) > 0.00001) {
                    mCurrentMapZoomLevel = cameraPosition.zoom;
                }
            }
        });

        ViewModel vm = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);

        // Reconciles the markers with the vehicle array: it moves or creates markers for the
        // vehicles in the update and removes those that are not.
        vm.getVehicleData().observe(this, new Observer<VehicleLocation[]>() {
            @Override
            public void onChanged(VehicleLocation[] vehicles) {

                HashSet<Long> vehiclesInUpdate = new HashSet<>();

                // A null array is treated as empty, so every vehicle marker is removed below.
                for(int i=0; vehicles!=null && i<vehicles.length; i++) {
                    // A repeated vehicleId in one array updates the same marker twice, leaving the
                    // last entry's position and icon.
                    vehiclesInUpdate.add(vehicles[i].vehicleId);

                    LatLng loc = new LatLng(vehicles[i].latitude, vehicles[i].longitude);
                    if (mMarkerMap.containsKey(vehicles[i].vehicleId)) {
                        Marker mrkr = mMarkerMap.get(vehicles[i].vehicleId);
                        mrkr.setPosition(loc);

                        // The icon is rebuilt on every update, so status or car number changes
                        // show up immediately.
                        mrkr.setIcon(BitmapDescriptorFactory.fromBitmap(makeIcon(vehicles[i].login_status, vehicles[i].carNumber)));

                    } else {
                        Marker mrkr = mMap.addMarker(new MarkerOptions().position(loc).title(vehicles[i].carNumber));
                        mrkr.setIcon(BitmapDescriptorFactory.fromBitmap(makeIcon(vehicles[i].login_status, vehicles[i].carNumber)));
                        mMarkerMap.put(vehicles[i].vehicleId, mrkr);
                    }

                }

                // Removal goes through the iterator so the map can shrink while being traversed,
                // and Marker.remove takes the marker off the map too.
                for(Iterator<Map.Entry<Long,Marker>> it = mMarkerMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Long, Marker> x = it.next();
                    if(!vehiclesInUpdate.contains(x.getKey())) {
                        x.getValue().remove();
                        it.remove();
                    }
                }

            }
        });
    }

    /**
     * Holds the vehicle LiveData shared by the broadcast receiver, which writes it, and the
     * onMapReady observer, which reads it. initialize seeds it with the Application's current
     * vehicle data.
     */
    public static class ViewModel extends androidx.lifecycle.ViewModel implements ViewModelInitializable {
        private MutableLiveData<VehicleLocation[]> mVehicleData = new MutableLiveData<>();

        public MutableLiveData<VehicleLocation[]> getVehicleData() {
            return mVehicleData;
        }

        @Override
        public void initialize(Activity context) {
            mVehicleData.setValue(Application.getInstance().getVehicleLocationData());
        }
    }
}
