/*
 * Shows a newly offered taxi order and sends the driver to the next screen once the stored order
 * reaches a matching state. onCreate reads the order's ids, addresses and pickup coordinates from
 * the launching intent. It starts a background thread that finds the Order in the database and
 * registers several onAttained watchers on it. Each watcher posts a ViewState into the ViewModel,
 * and the viewState observer, on the main thread, starts the matching activity and finishes this
 * one. When the map preference is on, markers and a road route are drawn only after
 * ViewModel.mapAndDimensionsReady reports that both the GoogleMap and a non-zero view size exist.
 * The watcher futures live in mStateAttainedFutures, which is always touched under a lock on that
 * list and is cancelled on destroy or when a terminal state fires.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvirex.taximan.OrderInitialActivity.ViewModel.ViewState;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.googlemaps.AnchorCalculation;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import ext.OSRMRoadManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.bonuspack.routing.RoadNode;
import org.osmdroid.util.GeoPoint;

/**
 * The activity is its own map-ready callback, global-layout listener, spinner listener and
 * fragment listener, so each of those events lands in a method of this class and reaches the
 * shared ViewModel from there.
 */
public class OrderInitialActivity extends BaseAppCompatActivity implements AdapterView.OnItemSelectedListener,
        OnMapReadyCallback,
        ViewTreeObserver.OnGlobalLayoutListener,
        OrderMinutesToArriveFragment.OnFragmentInteractionListener
{
    static final String TAG = "OrderInitialActivity";
    /**
     * Holds the spinner's selected position as reported by onItemSelected, starting at 0.
     */
    protected Integer selectedMinutesToArrive = 0;
    /**
     * Created in onCreate; onResume and onPause use it to register and unregister mTickReceiver,
     * so it must exist before the first onResume.
     */
    private LocalBroadcastManager mLbm;
    /**
     * Replaced by a new receiver on every onResume and unregistered in onPause, which keeps
     * exactly one registration active while the activity is in the foreground.
     */
    private BroadcastReceiver mTickReceiver;
    /**
     * Assigned only in onMapReady, and only when the neworder_map preference is "1"; it stays null
     * on the no-map layout, so only code that runs after mapReady may use it.
     */
    private GoogleMap mMap;
    private Observer mInitialFragmentOnPostResumeObserver;
    private Observer mSecondFragmentOnPostResumeObserver;
    /**
     * Futures returned by Order.onAttained. Entries are added from the lookup thread and cancelled
     * from watcher callbacks and from onDestroy, so every access synchronizes on this list so that
     * iteration and insertion cannot overlap.
     */
    private ArrayList<Model.AttainedFuture> mStateAttainedFutures = new ArrayList<>();
    /**
     * Set in onDestroy under the lock on mStateAttainedFutures; the lookup thread reads it under
     * the same lock and registers no watchers once it is true.
     */
    private boolean mDestroyed = false;

    /**
     * Fetches a directions response over HTTPS and parses its first route into a decoded path,
     * corner bounds and summed leg totals. The getters return null until doInBackground has
     * succeeded.
     */
    public class DirectionsTask extends BaseSrvAsyncTask<WSHTTPSUrlConnection> {
        /**
         * Raw response kept so the duration and distance getters can walk its legs after the task
         * ends; it stays null if the request or the parse failed.
         */
        private JSONObject mRespJson;
        private List<LatLng> mPath;
        private LatLng mSouthwestBound;
        private LatLng mNortheastBound;
        private LatLngBounds mBounds;

        public DirectionsTask(Context ctx, BaseSrvAsyncTask.OnPostExecCallback cb) {
            super(new WSHTTPSUrlConnection(ctx), cb);
        }

        public List<LatLng> getPath() {
            return mPath;
        }

        public LatLng getSouthwestBound() {
            return mSouthwestBound;
        }

        public LatLng getNortheastBound() {
            return mNortheastBound;
        }

        public LatLngBounds getBounds() {
            return mBounds;
        }

        /**
         * Sums duration.value over every leg of route 0 and divides by 60 with integer division,
         * for example legs of 125 and 100 give 225 and then "3". It throws a JSONException if a
         * key is missing, and it needs mRespJson to have been set by doInBackground.
         */
        public String getDurationString() throws JSONException {
            int totalDuration = 0;
            for(int i = 0; i < mRespJson.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").length(); i++) {
                totalDuration += mRespJson.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(i).getJSONObject("duration").getInt("value");
            }
            String durationTxt = ""+(totalDuration/60);
            return durationTxt;
        }

        /**
         * Sums distance.value over every leg of route 0 and divides by 1000 with integer division,
         * so legs of 1500 and 800 give 2300 and then "2". Any remainder below 1000 is dropped.
         */
        public String getDistanceString() throws JSONException {
            int totalDistance = 0;
            for(int i = 0; i < mRespJson.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").length(); i++) {
                totalDistance += mRespJson.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(i).getJSONObject("distance").getInt("value");
            }
            String distanceTxt = ""+(totalDistance/1000);
            return distanceTxt;
        }

        @Override
        protected Boolean doInBackground(String... mUrl) {
            try {
                openUrlConnection(mUrl);
                InputStream in = new BufferedInputStream(getUrlConnection().getInputStream());
                String str = inputStreamToString(in);
                mRespJson = new JSONObject(str);
                String overviewEncPoly = mRespJson.getJSONArray("routes")
                        .getJSONObject(0)
                        .getJSONObject("overview_polyline")
                        .getString("points");
                // Each corner is included inside its own try, so a corner that is missing or
                // cannot be parsed is skipped rather than aborting the whole parse.
                LatLngBounds.Builder bld = new LatLngBounds.Builder();
                try {
                    mSouthwestBound = new LatLng(
                            Double.parseDouble(mRespJson.getJSONArray("routes")
                                    .getJSONObject(0)
                                    .getJSONObject("bounds")
                                    .getJSONObject("southwest")
                                    .getString("lat")
                            ),
                            Double.parseDouble(mRespJson.getJSONArray("routes")
                                    .getJSONObject(0)
                                    .getJSONObject("bounds")
                                    .getJSONObject("southwest")
                                    .getString("lng")
                            )
                    );
                    bld.include(mSouthwestBound);
                } catch(NullPointerException | NumberFormatException e){}
                try {
                    mNortheastBound = new LatLng(
                            Double.parseDouble(mRespJson.getJSONArray("routes")
                                    .getJSONObject(0)
                                    .getJSONObject("bounds")
                                    .getJSONObject("northeast")
                                    .getString("lat")
                            ),
                            Double.parseDouble(mRespJson.getJSONArray("routes")
                                    .getJSONObject(0)
                                    .getJSONObject("bounds")
                                    .getJSONObject("northeast")
                                    .getString("lng")
                            )
                    );
                    bld.include(mNortheastBound);
                } catch(NullPointerException | NumberFormatException e) {}
                // Built from whichever corners were parsed. If neither corner was added, the
                // builder has no points and its exception goes to the outer catch.
                mBounds = bld.build();
                mPath = PolyUtil.decode(overviewEncPoly);
                return true;
            } catch(Throwable e) {
                e.printStackTrace();
                // Reading the response code and error stream can fail on its own, for example when
                // there is no error stream, so it gets a separate try that only logs.
                try {
                    int respCode = ((HttpsURLConnection) getUrlConnection()).getResponseCode();
                    InputStream es = ((HttpsURLConnection) getUrlConnection()).getErrorStream();
                    String str = SrvUrlConnection.convertStreamToString(es);
                    Log.d(TAG, "DirectionsTask Failed: " + respCode + " " + str);
                    es.close();
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                return false;
            }
        }

    }


    @Override
    public void onGlobalLayout()
    {
        ViewModel vm = ViewModelProviders.of(this).get(ViewModel.class);
        MapView mv = (MapView) findViewById(R.id.map);
        int mW = mv.getWidth();
        int mH = mv.getHeight();
        if(mW > 0 && mH > 0 && !Boolean.TRUE.equals(vm.mapDimensionsReady.getValue())) {
            vm.mapDimensionsReady.setValue(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MapView mv = (MapView) findViewById(R.id.map);
        if(mv != null) {
            try {
                mv.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Locks the list because the lookup thread may still be adding futures while this loop
        // runs.
        synchronized(mStateAttainedFutures) {
            mDestroyed = true;
            for (Model.AttainedFuture future : mStateAttainedFutures) {
                future.cancel(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MapView mv = (MapView) findViewById(R.id.map);
        if(mv != null) {
            try {
                mv.onResume();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Bundle extras = getIntent().getExtras();
        mLbm.registerReceiver(mTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to -22222 when a tick carries no "val" extra, so the title then shows
                // " (-22222)".
                long val = intent.getLongExtra("val", -22222);
                String valStr = " ("+val+")";
                // The title is the request_number1 string, then the orderId extra captured at
                // resume time, then the tick value in parentheses. The custom style is applied
                // again after each change of title.
                OrderInitialActivity.this.getSupportActionBar().setTitle(
                        Application.getInstance().getResources().getString(R.string.request_number1) + extras.getString("orderId") + valStr);
                OrderInitialActivity.this.applyCustomActionbarStyle();
            }
        }, new IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick"));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapView view = (MapView) findViewById(R.id.map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Lets the order screen show over the lock screen, turn the display on and keep it on
        // while an offer is pending.
        win.addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // Preference "neworder_map", default "1", selects the layout with a map. onMapReady
        // repeats the same check, so both places must read the same key and default.
        final boolean mapOnInitialScreen = settings.getString("neworder_map", "1").equals("1");
        if(mapOnInitialScreen) {
            setContentView(R.layout.activity_new_order_new);
            final MapView mv = (MapView)findViewById(R.id.map);
            Location location = Application.getInstance().getLocation();
            // The map is only requested when a last known location exists. Without one, mapReady
            // is never set and the marker and route code never runs.
            if (mv != null && location != null) {
                mv.getMapAsync(this);
                mv.onCreate(savedInstanceState);
            }
            // Registers onGlobalLayout so that mapDimensionsReady can be raised once the MapView
            // has been measured.
            mv.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            setContentView(R.layout.activity_new_order_new_nomap);
        }
        // The ViewModel outlives configuration changes, so its LiveData and its confirmAttempted
        // flag are shared by every callback in this activity.
        ViewModel vm = ViewModelProviders.of(this).get(ViewModel.class);
        final TextView txtRouteDetails = (TextView) findViewById(R.id.txtRouteDetails);
        // Null values are ignored, so the route text stays as it is until the routing task posts a
        // string.
        vm.directionsText.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String s) {
                if(s != null) {
                    txtRouteDetails.setText(s);
                }
            }
        });
        // Fires whenever the combined flag changes, but only a true value, meaning the map and its
        // size are both ready, proceeds to place markers and request a route.
        vm.mapAndDimensionsReady.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean v) {
                if(v == null || !v) {
                    return;
                }
                final Bundle extras = getIntent().getExtras();
                // The fromLat and fromLon extras must be decimal strings; they give the client's
                // pickup point.
                String fromLatStr = extras.getString("fromLat");
                final Double fromLat = Double.parseDouble(fromLatStr);
                String fromLonStr = extras.getString("fromLon");
                final Double fromLon = Double.parseDouble(fromLonStr);
                final LatLng fromLatLng = new LatLng(fromLat, fromLon);
                Location location = Application.getInstance().getLocation();
                // Everything map-related depends on the driver's last known location; when it is
                // null nothing is drawn and no route is requested.
                if (location != null) {
                    final LatLng lastKnownLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    // First jumps in close, at zoom 19, on the driver. The delayed animation below
                    // then zooms out to fit both points.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownLocation, 19));
                    MarkerOptions fromMarkerOptions = new MarkerOptions()
                            .position(fromLatLng)
                            .title("Client is here")
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.taximan_launcher));
                    final Marker fromMarker = mMap.addMarker(fromMarkerOptions);

                    MarkerOptions taxiMarkerOptions = new MarkerOptions()
                            .position(lastKnownLocation)
                            .title("Taxi is here")
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi1));
                    final Marker taxiMarker = mMap.addMarker(taxiMarkerOptions);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(lastKnownLocation);
                    builder.include(fromLatLng);
                    LatLngBounds bounds = builder.build();
                    // newLatLngBounds with a 50 pixel padding keeps both markers clear of the map
                    // edges.
                    int padding = 50; // offset from edges of the map in pixels
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    Handler h1 = new Handler(Looper.getMainLooper());
                    // Posted with a 100 ms delay, so the fitting animation runs after the
                    // immediate moveCamera. Any exception from the animation is logged instead of
                    // crashing.
                    h1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mMap.animateCamera(cu);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                    // The road request does network I/O, so it runs on the application's shared
                    // executor instead of the main thread.
                    ScheduledThreadPoolExecutor stpExecutor = Application.getInstance().getSTPExecutor();
                    stpExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Asks the OSRM road manager for a route from the driver, the first
                            // waypoint, to the client, the second waypoint.
                            RoadManager roadManager = new OSRMRoadManager(OrderInitialActivity.this);
                            ArrayList<GeoPoint> waypoints = new ArrayList<>();
                            GeoPoint startPoint = new GeoPoint(lastKnownLocation.latitude, lastKnownLocation.longitude);
                            GeoPoint endPoint = new GeoPoint(fromLatLng.latitude, fromLatLng.longitude);
                            waypoints.add(startPoint);
                            waypoints.add(endPoint);
                            Road road = roadManager.getRoad(waypoints);
                            double distance = 0;
                            double duration = 0;
                            PolylineOptions po = new PolylineOptions().width(5).color(Color.RED);
                            List<LatLng> path = new ArrayList<>();
                            // Walks the road's nodes, summing their lengths and durations and
                            // collecting each node location into both the red polyline and the
                            // path used for anchor calculation.
                            for (int i=0; i<road.mNodes.size(); i++) {
                                RoadNode node = road.mNodes.get(i);
                                distance += node.mLength;
                                duration += node.mDuration;
                                LatLng ll = new LatLng(node.mLocation.getLatitude(), node.mLocation.getLongitude());
                                po.add(ll);
                                path.add(ll);
                            }
                            Handler h = new Handler(
                                    Looper.getMainLooper());
                            // "%3.2f" keeps two decimals, so 3.456 becomes "3.46". "%3f" keeps the
                            // default six decimals, so a duration sum of 420 divided by 60 becomes
                            // "7.000000". Both follow the default locale's decimal separator.
                            String finalDistance = String.format("%3.2f", distance);
                            String finalDuration = String.format("%3f", duration/60);
                            String directionsText = finalDistance+" "+Application.getInstance().getResources().getString(R.string.UNITS_KM)+"., "+
                                    finalDuration+" "+Application.getInstance().getResources().getString(R.string.UNITS_MIN)+".";
                            // Anchors for the taxi marker (true) and the client marker (false) are
                            // computed here on the worker thread from the same path and applied
                            // later on the main thread.
                            final AnchorCalculation ac = new AnchorCalculation(path, true);
                            final AnchorCalculation acR = new AnchorCalculation(path, false);
                            // postValue is used because this runs on the executor thread; the
                            // directionsText observer then sets txtRouteDetails on the main
                            // thread.
                            vm.directionsText.postValue(directionsText);
                            // Map and marker objects are changed only through the main looper, so
                            // the polyline and the anchors are applied in this posted runnable.
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    mMap.addPolyline(po);
                                    taxiMarker.setAnchor(ac.getU(), ac.getV());
                                    fromMarker.setAnchor(acR.getU(), acR.getV());
                                }
                            });
                        }
                    });
                }
            }
        });
        // Central dispatcher: every ViewState posted by the watchers arrives here on the main
        // thread, and each terminal state starts the next activity and finishes this one.
        vm.viewState.observe(this, new androidx.lifecycle.Observer<ViewState>() {
            @Override
            public void onChanged(ViewState viewState) {
                if (viewState != null) {
                    boolean isInitial = viewState instanceof ViewState.INITIAL;
                    if(viewState instanceof ViewState.ERROR) {
                        Toast.makeText(OrderInitialActivity.this, Application.getInstance().getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                    // Swaps the button container for the minutes-to-arrive fragment but stays on
                    // this screen. The MINUTES_ARRIVE watcher does not cancel the other watchers.
                    if( viewState instanceof ViewState.MINUTES_ARRIVE) {
                        Order o = viewState.getOrder();
                        if (o != null) {
                            FragmentManager fm = OrderInitialActivity.this.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            OrderMinutesToArriveFragment f = new OrderMinutesToArriveFragment();
                            fragmentTransaction.replace(R.id.btn_container, f);
                            try {
                                // commitAllowingStateLoss lets the swap go through even when the
                                // state arrives after the instance state was saved, since posted
                                // values can land at any moment.
                                fragmentTransaction.commitAllowingStateLoss();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // NO_CAR_FOUND returns to the dashboard in a cleared task, so none of the
                    // order screens remain on the back stack.
                    if( viewState instanceof ViewState.NO_CAR_FOUND) {
                        Intent nextActivityIntent = new Intent(OrderInitialActivity.this, DashboardActivity.class);
                        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        OrderInitialActivity.this.startActivity(nextActivityIntent);
                        OrderInitialActivity.this.finish();
                    }
                    if( viewState instanceof ViewState.DELIVERED) {
                        Intent nextActivityIntent = new Intent(OrderInitialActivity.this, OrderDistributedToNextDriverActivity.class);
                        // The dispatcher flag tells the next screen why the order ended. A missing
                        // remote_id is only logged and the activity starts without an orderId.
                        nextActivityIntent.putExtra("isFinishedByDispatcher", true);
                        try {
                            nextActivityIntent.putExtra("orderId", viewState.getOrder().getString("remote_id"));
                        } catch (Model.NoSuchAttributeException e) {
                            e.printStackTrace();
                        }
                        OrderInitialActivity.this.startActivity(nextActivityIntent);
                        OrderInitialActivity.this.finish();
                    }
                    if( viewState instanceof ViewState.MAIN_TIMER_TIMEOUT) {
                        Intent nextActivityIntent = new Intent(OrderInitialActivity.this, DashboardActivity.class);
                        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        OrderInitialActivity.this.startActivity(nextActivityIntent);
                        OrderInitialActivity.this.finish();
                    }
                    if( viewState instanceof ViewState.INITIAL_TIMER_TIMEOUT) {
                        Intent nextActivityIntent = new Intent(OrderInitialActivity.this, DashboardActivity.class);
                        nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        OrderInitialActivity.this.startActivity(nextActivityIntent);
                        OrderInitialActivity.this.finish();
                    }
                    if( viewState instanceof ViewState.CANCELLED) {
                        Intent nextActivityIntent = new Intent(OrderInitialActivity.this, OrderCancelledActivity.class);
                        try {
                            nextActivityIntent.putExtra("orderId", viewState.getOrder().getString("remote_id"));
                        } catch (Model.NoSuchAttributeException e) {
                            e.printStackTrace();
                        }
                        OrderInitialActivity.this.startActivity(nextActivityIntent);
                        OrderInitialActivity.this.finish();
                    }
                    // When extended dashboard features are off, every order field the next screen
                    // needs is copied into extras. When they are on, the plain dashboard is opened
                    // instead. This screen finishes either way.
                    if( viewState instanceof ViewState.GOING_TO_ADDRESS) {
                        if(!Application.getInstance().getSettings().getExtendedDashboardFeatures()) {
                            Order order = ((ViewState.GOING_TO_ADDRESS)viewState).getOrder();
                            Intent nextActivityIntent = new Intent(OrderInitialActivity.this, OrderInRequestActivity.class);
                            try {
                                nextActivityIntent.putExtra("fromAddress", order.getString("from_address"));
                                nextActivityIntent.putExtra("toAddress", order.getString("to_address"));
                                nextActivityIntent.putExtra("orderId", order.getString("remote_id"));
                                nextActivityIntent.putExtra("fromLat", order.getString("from_lat"));
                                nextActivityIntent.putExtra("fromLon", order.getString("from_lon"));
                                nextActivityIntent.putExtra("toLat", order.getString("to_lat"));
                                nextActivityIntent.putExtra("toLon", order.getString("to_lon"));
                                // If any attribute lookup above throws, the later putExtra calls
                                // are skipped, so the next screen may get only some of the fields.
                                nextActivityIntent.putExtra("MinutesToArrive", order.getInteger("minutes_arrive"));
                            } catch (Model.NoSuchAttributeException e) {
                                e.printStackTrace();
                            }
                            OrderInitialActivity.this.startActivity(nextActivityIntent);
                        } else {
                            Intent nextActivityIntent = new Intent(OrderInitialActivity.this, DashboardActivity.class);
                            OrderInitialActivity.this.startActivity(nextActivityIntent);
                        }
                        OrderInitialActivity.this.finish();
                    }
                    // The branch depends on confirmAttempted. When it is true the driver sees the
                    // hand-over screen for this order; otherwise the app goes back to the
                    // dashboard in a cleared task.
                    if( viewState instanceof ViewState.NEXT_DRIVER) {
                        if(vm.confirmAttempted) {
                            Intent nextActivityIntent = new Intent(OrderInitialActivity.this, OrderDistributedToNextDriverActivity.class);
                            try {
                                nextActivityIntent.putExtra("orderId", viewState.getOrder().getString("remote_id"));
                            } catch (Model.NoSuchAttributeException e) {
                                e.printStackTrace();
                            }
                            OrderInitialActivity.this.startActivity(nextActivityIntent);
                        } else {
                            Intent nextActivityIntent = new Intent(OrderInitialActivity.this, DashboardActivity.class);
                            nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            );
                            OrderInitialActivity.this.startActivity(nextActivityIntent);
                        }
                        OrderInitialActivity.this.finish();
                    }
                }
            }
        });
        Bundle extras = getIntent().getExtras();
        // Must be set before onResume registers the tick receiver, which the activity lifecycle
        // guarantees by running onCreate first.
        mLbm = LocalBroadcastManager.getInstance(this);
        final Observer oEscapeExpired = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                OrderInitialActivity.this.finish();
            }
        };
        // Extras are the only source of the order id. Without them the screen shows an error toast
        // and no watchers are armed.
        if(extras != null) {
            // setValue is used here because this runs on the main thread; later updates come from
            // other threads and use postValue.
            vm.viewState.setValue(new ViewState.INITIAL(null));

            this.getSupportActionBar().setTitle("Заявка: " + extras.getString("orderId"));
            this.applyCustomActionbarStyle();
            ((TextView) this.findViewById(R.id.txtFromAddress)).setText("От:" + extras.getString("fromAddress"));
            ((TextView) this.findViewById(R.id.txtTo)).setText("До: " + extras.getString("toAddress"));

            final String orderRemoteId = this.getIntent().getExtras().getString("orderId");
            // The database lookup and watcher registration run on a plain thread so they do not
            // block onCreate.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Database d = Application.getInstance().getDatabase();
                    try {
                        Order order = (Order) d.find(Order.class, new QueryCriteria().add("remote_id", orderRemoteId));
                        // All registrations happen under the list's lock, so a watcher that fires
                        // early, or onDestroy, cannot iterate the list while it is still being
                        // filled.
                        synchronized (mStateAttainedFutures) {
                            if (mDestroyed) {
                                return;
                            }
                            // Matches the driver's own order with status 12 and timer_passed 1,
                            // and moves to MINUTES_ARRIVE. It does not cancel the other watchers,
                            // so later states can still fire.
                            mStateAttainedFutures.add(order.onAttained(new Model.CbStateQuery() {
                                @Override
                                public boolean isAttained(Model tgt) {
                                    try {
                                        Integer status = tgt.getInteger("status");
                                        return Application.getInstance().isMine((Order)tgt) && status != null && status.equals(12) && tgt.has("timer_passed") && tgt.getInteger("timer_passed").equals(1);
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }, new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    vm.viewState.postValue(new ViewState.MINUTES_ARRIVE((Order) model));
                                }

                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {
                                    Log.d(TAG, "interuupted, don't know why");
                                }
                            }));

                            // Matches the driver's own order with status 3, which is
                            // GOING_TO_ADDRESS. The posted state carries the order found at
                            // lookup, not the model passed to the callback.
                            mStateAttainedFutures.add(order.onAttained(new Model.CbStateQuery() {
                                @Override
                                public boolean isAttained(Model tgt) {
                                    try {
                                        Integer status = tgt.getInteger("status");
                                        return Application.getInstance().isMine((Order)tgt) && status != null && status.equals(3);
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }, new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    vm.viewState.postValue(new ViewState.GOING_TO_ADDRESS(order));
                                    // Each terminal callback cancels every future in the list,
                                    // including its own, so at most one navigation is triggered by
                                    // the watchers that follow.
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }

                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {

                                }
                            }));
                            // Status 7 alone leads to CANCELLED; no ownership check is made.
                            mStateAttainedFutures.add(order.onAttained(new Model.AttrStateQuery("status", 7), new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    vm.viewState.postValue(new ViewState.CANCELLED((Order) model));
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }

                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {

                                }
                            }));
                            // Matches an order that belongs to another driver, unless its status
                            // is 7, 8, 14 or 6, and moves to NEXT_DRIVER. For example, another
                            // driver's order with status 3 matches, but one with status 7 does
                            // not.
                            mStateAttainedFutures.add(order.onAttained(new Model.CbStateQuery() {
                                @Override
                                public boolean isAttained(Model tgt) {
                                    try {
                                        Integer status = tgt.getInteger("status");
                                        return !Application.getInstance().isMine((Order)tgt) && status != null && !status.equals(7) &&
                                                !status.equals(8) && !status.equals(14) &&
                                                !status.equals(6);
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }, new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    vm.viewState.postValue(new ViewState.NEXT_DRIVER((Order) model));
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }

                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {

                                }
                            }));
                            // True for status 8, 14, 9 or 10 whatever the owner, and for the
                            // driver's own order in any status except 3, 12, 7, 15 or 6. So the
                            // driver's own order at status 5 matches, while another driver's order
                            // at status 3 does not.
                            mStateAttainedFutures.add(order.onAttained(new Model.CbStateQuery() {
                                @Override
                                public boolean isAttained(Model tgt) {
                                    try {
                                        Integer status = tgt.getInteger("status");
                                        return (status != null) && (status.equals(8) ||
                                                status.equals(14) ||
                                                (Application.getInstance().isMine((Order)tgt) && !( status.equals(3) || status.equals(12) || status.equals(7) || status.equals(15) || status.equals(6))) ||
                                                status.equals(9) || status.equals(10));
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }, new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    vm.viewState.postValue(new ViewState.NO_CAR_FOUND((Order) model));
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }

                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {

                                }
                            }));
                            // Status 6, whatever the owner, leads to DELIVERED.
                            mStateAttainedFutures.add(order.onAttained(new Model.CbStateQuery() {
                                @Override
                                public boolean isAttained(Model tgt) {
                                    try {
                                        Integer status = tgt.getInteger("status");
                                        return (status != null) && (status.equals(6));
                                    } catch (Model.NoSuchAttributeException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }, new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    vm.viewState.postValue(new ViewState.DELIVERED((Order) model));
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }

                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {

                                }
                            }));
                            // timer_passed 4 leads to MAIN_TIMER_TIMEOUT. Once confirmAttempted is
                            // true the callback returns without posting or cancelling, leaving the
                            // other watchers armed.
                            mStateAttainedFutures.add(order.onAttained(new Model.AttrStateQuery("timer_passed", 4) , new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    if (vm.confirmAttempted) {
                                        return;
                                    }
                                    vm.viewState.postValue(new ViewState.MAIN_TIMER_TIMEOUT((Order) model));
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }
                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {
                                }
                            }));
                            // timer_passed 3 leads to INITIAL_TIMER_TIMEOUT, with the same
                            // confirmAttempted early return as the main-timer watcher.
                            mStateAttainedFutures.add(order.onAttained(new Model.AttrStateQuery("timer_passed", 3) , new Model.OnAttainedCallback() {
                                @Override
                                public void attained(Model.StateQuery state, Model model) {
                                    if (vm.confirmAttempted) {
                                        return;
                                    }
                                    vm.viewState.postValue(new ViewState.INITIAL_TIMER_TIMEOUT((Order) model));
                                    synchronized (mStateAttainedFutures) {
                                        for (Model.AttainedFuture future : mStateAttainedFutures) {
                                            future.cancel(true);
                                        }
                                    }
                                }
                                @Override
                                public void interrupted(Model.StateQuery state, Model model) {
                                }
                            }));
                        }
                    } catch (Model.NoSuchAttributeException e) {
                        e.printStackTrace();
                    } catch (Database.Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();

        } else {
            vm.viewState.setValue(new ViewState.ERROR(null));
        }

    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        int eventaction = event.getAction();
        switch (eventaction) {
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        ViewModel model = ViewModelProviders.of(this).get(ViewModel.class);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ViewModel vm = ViewModelProviders.of(this).get(ViewModel.class);
        vm.mapReady.setValue(false);
        vm.mapDimensionsReady.setValue(false);
        vm.mapAndDimensionsReady.setValue(false);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        MapView mv = (MapView)findViewById(R.id.map);
        if(mv != null) {
            mv.onSaveInstanceState(savedInstanceState);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MapView mv = (MapView) this.findViewById(R.id.map);
        if(mv != null) {
            try {
                mv.onPause();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        mLbm.unregisterReceiver(this.mTickReceiver);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Bundle extras = getIntent().getExtras();
            Button button = (Button) this.findViewById(R.id.btnCancel);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }


    @Override
    public void onBackPressed() {
        // Disable the back button
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_new_order, menu);
        MenuItem item = menu.findItem(R.id.menu_new_order_activity_btn_route);
        item.setActionView(R.layout.new_order_activity_btn_route);
        final Button clickBtn = (Button)item.getActionView().findViewById(R.id.btn_route);
        final Bundle extras = getIntent().getExtras();
        clickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FusedLastLocHelper(OrderInitialActivity.this, new FusedLastLocHelper.LocationCallbacks() {
                    @Override
                    public void onResult(Location... location) {
                        String lat = "";
                        String lon = "";
                        if(location.length > 0 && location[0] != null) {
                            lat = ""+location[0].getLatitude();
                            lon = ""+location[0].getLongitude();
                        }
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="+lat+","+lon+"&daddr="+extras.getString("fromLat")+","+extras.getString("fromLon")));
                        OrderInitialActivity.this.startActivity(intent);
                    }
                });
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedMinutesToArrive = position;
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        boolean mapOnInitialScreen = settings.getString("neworder_map", "1").equals("1");
        if(!mapOnInitialScreen) {
            return;
        }
        mMap = googleMap;
        ViewModel vm = ViewModelProviders.of(this).get(ViewModel.class);
        vm.mapReady.setValue(true);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {
        Bundle extras = getIntent().getExtras();
        if(
                uri.equals(Uri.fromParts("http", "//app.example/NewOrderButtonsAttached", null))
        ) {
        }
    }

    /**
     * Holds the screen's state across configuration changes. It has two pairs of readiness flags,
     * each merged by a MediatorLiveData, and the viewState stream that the activity observes.
     */
    public static class ViewModel extends androidx.lifecycle.ViewModel implements ViewModelInitializable {

        /**
         * Read by the timeout watchers and by the NEXT_DRIVER branch to pick their path; nothing
         * in this class sets it.
         */
        public boolean confirmAttempted = false;
        public MutableLiveData<Boolean> mapDimensionsReady = new MutableLiveData();
        public MutableLiveData<Boolean> mapReady = new MutableLiveData();
        /**
         * True only while both mapReady and mapDimensionsReady are true; it is recomputed whenever
         * either source changes.
         */
        public MediatorLiveData<Boolean> mapAndDimensionsReady = new MediatorLiveData<Boolean>();

        public MutableLiveData<Boolean> animateCameraDone = new MutableLiveData();
        public MutableLiveData<String> directionsText = new MutableLiveData();
        public MutableLiveData<String> fromAddress = new MutableLiveData();
        public MutableLiveData<String> toAddress = new MutableLiveData();
        /**
         * Expected to hold exactly two non-empty strings. mapAndRequirementsReady forwards them
         * only once the map and its size are also ready.
         */
        public MutableLiveData<String[]> osmServiceURLs = new MutableLiveData();
        public MediatorLiveData<String[]> mapAndRequirementsReady = new MediatorLiveData<String[]>();

        /**
         * Carries every state change of the screen. It is set on the main thread and posted from
         * worker threads.
         */
        public MutableLiveData<ViewState> viewState = new MutableLiveData<>();

        /**
         * Wires the two mediators. Each source observer reads the other flag's current value, so
         * the combined result is the same whichever event comes first.
         */
        public ViewModel() {
            super();
            mapAndDimensionsReady.addSource(mapDimensionsReady, new androidx.lifecycle.Observer<Boolean>() {
                private boolean mIsFired = false;
                @Override
                public void onChanged(Boolean aBoolean) {
                    Boolean v = mapReady.getValue();
                    // A null partner counts as not ready: mapReady null with dimensions true gives
                    // false, and both true gives true.
                    boolean cond = v != null &&
                            v &&
                            aBoolean;
                    mapAndDimensionsReady.setValue(cond);
                }
            });
            mapAndDimensionsReady.addSource(mapReady, new androidx.lifecycle.Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    Boolean v = mapDimensionsReady.getValue();
                    boolean cond = v != null &&
                            v &&
                            aBoolean;
                    mapAndDimensionsReady.setValue(cond);
                }
            });
            // It emits the URL pair only on a true flag; a false flag leaves the last emitted
            // value as it was.
            mapAndRequirementsReady.addSource(mapAndDimensionsReady, new androidx.lifecycle.Observer<Boolean>() {
                @Override
                public void onChanged(Boolean t) {
                    String [] urls = osmServiceURLs.getValue();
                    if( t && urls != null && urls.length == 2 &&
                            urls[0].length() > 0 && urls[1].length() > 0) {
                        mapAndRequirementsReady.setValue(urls);
                    }
                }
            });
            mapAndRequirementsReady.addSource(osmServiceURLs, new androidx.lifecycle.Observer<String[]>() {
                @Override
                public void onChanged(String[] urls) {
                    Boolean mdr = mapAndDimensionsReady.getValue();
                    // A null combined flag counts as false, so URLs that arrive before the map is
                    // ready are held back until the flag observer emits them.
                    Boolean mapReady = (mdr != null) && mdr;
                    if( mapReady && urls != null && urls.length == 2 &&
                            urls[0].length() > 0 && urls[1].length() > 0) {
                        mapAndRequirementsReady.setValue(urls);
                    }
                }
            });
        }

        /**
         * Base of every screen state. It carries the Order that triggered it, which is null for
         * INITIAL and ERROR, so getOrder must be null-checked for those states.
         */
        public abstract static class ViewState {
            protected final Order mOrder;
            public ViewState(Order order) {
                mOrder = order;
            }
            public Order getOrder() {
                return mOrder;
            }

            static public class INITIAL extends ViewState {
                public INITIAL(Order order) {
                    super(order);
                }
            }

            static public class ERROR extends ViewState {
                public ERROR(Order order) {
                    super(order);
                }
            }

            static public class NO_CAR_FOUND extends ViewState {
                public NO_CAR_FOUND(Order order) {
                    super(order);
                }
            }

            static public class MAIN_TIMER_TIMEOUT extends ViewState {
                public MAIN_TIMER_TIMEOUT(Order order) {
                    super(order);
                }
            }

            static public class INITIAL_TIMER_TIMEOUT extends ViewState {
                public INITIAL_TIMER_TIMEOUT(Order order) {
                    super(order);
                }
            }

            /**
             * The viewState observer has no branch for this state, so posting it changes nothing
             * on screen.
             */
            static public class CXLD_DRIVER extends ViewState {
                public CXLD_DRIVER(Order order) {
                    super(order);
                }
            }

            static public class NEXT_DRIVER extends ViewState {
                public NEXT_DRIVER(Order order) {
                    super(order);
                }
            }

            /**
             * Like CXLD_DRIVER, this has no branch in the viewState observer.
             */
            static public class FINISHED_DISPATCHER extends ViewState {
                public FINISHED_DISPATCHER(Order order) {
                    super(order);
                }
            }

            static public class MINUTES_ARRIVE extends ViewState {
                public MINUTES_ARRIVE(Order order) {
                    super(order);
                }
            }

            static public class GOING_TO_ADDRESS extends ViewState {
                public GOING_TO_ADDRESS(Order order) {
                    super(order);
                }
            }

            static public class DELIVERED extends ViewState {
                public DELIVERED(Order order) {
                    super(order);
                }
            }

            static public class CANCELLED extends ViewState {
                public CANCELLED(Order order) {
                    super(order);
                }
            }

        }

        @Override
        public void initialize(Activity activity) {
            this.viewState.setValue(new ViewState.INITIAL(null));
        }
    }

}
