/*
 * Shows a Google map inside a fragment, keeps one taxi marker in step with location broadcasts,
 * and wires a back button that recenters the camera on that marker. The map view is located after
 * creation, asked for its GoogleMap asynchronously, and given each fragment lifecycle callback by
 * hand; onMapReady then stores the map and observes the order screen's mapDimensionsReady flag.
 * Three broadcast receivers feed it: vehicle-list updates refresh an activity-scoped ViewModel
 * between onStart and onStop, while position and missed-update broadcasts create, update or dim
 * the marker between onResume and onPause. Zoom state is kept as bit flags in ViewState, which
 * drives the back button's visibility.
 */
package com.torvirex.taximan.googlemaps

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.MapActivity
import com.torvirex.taximan.OrderInitialActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.Util
import com.torvirex.taximan.pojo.VehicleLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator

import java.util.concurrent.atomic.AtomicReference

/**
 * Fragment hosting the map. mMap is lateinit and assigned only in onMapReady, so every path that
 * reads it must run after that callback or check isInitialized first, as the location receiver
 * does.
 */
@Suppress("DEPRECATION")


class MapFragment : Fragment(), OnMapReadyCallback, ViewTreeObserver.OnGlobalLayoutListener {


    private val TAG = MapFragment::class.java.simpleName

    internal val mMarkerMap = HashMap<Long, Marker>()
    internal lateinit var mMap: GoogleMap
    /**
     * Car drawables keyed by vehicle status; onActivityCreated fills keys 1, 2 and 4, with 2 and 4
     * sharing the red car.
     */
    private val mIconMap = HashMap<Int, Drawable>()
    /**
     * Text style resource ids keyed by the same status codes as mIconMap.
     */
    private val mIconColorMap = HashMap<Int, Int>()
    private var mVehicleLocationsUpdateReceiver: BroadcastReceiver? = null
    private var mLocationUpdateReceiver: BroadcastReceiver? = null
    private var missedLocationUpdatereceiver: BroadcastReceiver? = null
    /**
     * The single taxi marker, created lazily on the first usable location broadcast and reused
     * afterwards.
     */
    internal var mMarker: Marker? = null
    internal var mOrderMarker: Marker? = null

    internal var mZoomMode = false

    /**
     * Default level to use after zooming in
     */
    internal val sTargetMapZoomLevel = 15f

    companion object {
        val ZOOM_DELTA = 0.1f

        /**
         * Applied as the map's minimum zoom preference in onMapReady, so the camera cannot zoom
         * out past level 12.
         */
        val MIN_ZOOM_LEVEL = 12.0f
    }

    internal var mCurrentMapZoomLevel = ZOOM_DELTA
    /**
     * Builds a marker bitmap from the map_car_marker layout, showing the status drawable next to
     * the given text. A status outside 1, 2 and 4 leaves the image empty, and the !! on the style
     * lookup throws NullPointerException for it.
     */
    internal fun makeIcon(status: Int, text: String): Bitmap {
        val ig = IconGenerator(requireActivity())
        val v = layoutInflater.inflate(R.layout.map_car_marker, null)
        val img = v.findViewById<View>(R.id.img) as ImageView
        val txt = v.findViewById<TextView>(R.id.text)
        txt.text = text
        img.setImageDrawable(mIconMap[status])
        ig.setContentView(v)

        ig.setTextAppearance(mIconColorMap[status]!!)
        // Clearing the generator's background leaves only the inflated layout in the bitmap.
        ig.setBackground(null)

        return ig.makeIcon()
    }

    /**
     * Packs view flags into one unsigned value; bit 0x01 means zoomed in.
     */
    class ViewState(var vs: ULong) {


        /**
         * Mark zoom mode.
         * true: zoomed in mode.
         * false: zoomed out mode (default).
         */
        fun setZoomedIn(m: Boolean) {
            // Setting true ORs in bit 0x01. Setting false keeps only bit 0x02 and clears every
            // other bit. For example, 3 becomes 2 and 1 becomes 0.
            if (m) vs = (vs or 0x01UL) else vs = (vs and 0x02UL)
        }

        fun isZoomedIn(): Boolean = (vs and 0x01UL) == 0x01UL
    }

    /**
     * Per-fragment state. initialize seeds vehicleData from the Application and starts viewState
     * at 0, so the back button begins hidden.
     */
    class ViewModel : androidx.lifecycle.ViewModel(), ViewModelInitializable {
        val lastPos: LatLng? = null
        val vehicleData = MutableLiveData<Array<VehicleLocation>>()
        val viewState = MutableLiveData<ViewState>()

        override fun initialize(activity: Activity) {
            vehicleData.value = Application.getInstance().getVehicleLocationData()
            viewState.value = ViewState(0UL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        return view
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = this.activity ?: return
        // The activity-scoped ViewModels are fetched here so the layout listener below can reach
        // mapDimensionsReady.
        val model = ViewModelProviders.of(activity).get(OrderInitialActivity.ViewModel::class.java)
        val model2 = ViewModelProviders.of(activity).get(DashboardActivity.ViewModel::class.java)
        val myViewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(activity)).get(ViewModel::class.java)

        // Runs once R.id.map is found. The map view must receive onCreate before the other
        // lifecycle calls that later callbacks forward to it.
        Util.findViewByIdWithPolling(this, R.id.map,
            object : Util.SimpleResultCallback<MapView, Fragment> {
                override fun onResult(v: MapView, f: Fragment) {
                    // onMapReady on this fragment is invoked later, once the GoogleMap is
                    // available.
                    v.getMapAsync(this@MapFragment) // async
                    v.onCreate(savedInstanceState) // sync
                    // The layout can pass through zero size first, so mapDimensionsReady is raised
                    // only once both width and height are positive.
                    v.viewTreeObserver.addOnGlobalLayoutListener {
                        val mW = v.width
                        val mH = v.height
                        if (mW > 0 && mH > 0) {
                            model.mapDimensionsReady.value = true
                        }
                    }
                }

                override fun onFinished() {
                    ;
                }
            }
        )
        @Suppress("DEPRECATION")
        Util.findViewByIdWithPolling(this, R.id.btnBack,
            object : Util.SimpleResultCallback<ImageView, Fragment> {
                override fun onResult(v: ImageView, f: Fragment) {
                    val btnBack = v
                    // Recenters on the taxi marker at zoom 15. mMap is read before the marker
                    // check, so a tap before onMapReady throws
                    // UninitializedPropertyAccessException.
                    btnBack.setOnClickListener {
                        val map = mMap
                        val marker = mMarker
                        if (marker != null) {
                            map.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    marker.position,
                                    sTargetMapZoomLevel
                                )
                            );
                        }
                    }

                    // Tied to the view lifecycle so the observer is dropped when the view is
                    // destroyed. The button is shown only while bit 0x01 of the state is set.
                    myViewModel.viewState.observe(f.viewLifecycleOwner,
                        @Suppress("DEPRECATION")
                        Observer<ViewState> { t ->
                            if (t != null) {
                                if (t.isZoomedIn())
                                    btnBack.visibility = View.VISIBLE
                                else
                                    btnBack.visibility = View.GONE
                            }
                        })
                }

                override fun onFinished() {
                    ;
                }
            }
        )

        mIconMap.put(1, activity.resources.getDrawable(R.mipmap.car_green_192))
        mIconMap.put(2, activity.resources.getDrawable(R.mipmap.car_red_192))
        mIconMap.put(4, activity.resources.getDrawable(R.mipmap.car_red_192))

        mIconColorMap.put(1, (R.style.TxtSm_MapTaxiIcon_Free))
        mIconColorMap.put(2, (R.style.TxtSm_MapTaxiIcon_Busy))
        mIconColorMap.put(4, (R.style.TxtSm_MapTaxiIcon_Busy))

        // This is MapActivity's ViewModel, scoped to the activity. It differs from this fragment's
        // own ViewModel, so vehicle broadcasts refresh the activity's copy.
        val myVm =
            ViewModelProviders.of(
                requireActivity(),
                ViewModelProvider.Factory.newFromActivity(activity)
            ).get(MapActivity.ViewModel::class.java)


        // Pulls the latest vehicle array from the Application on each broadcast rather than
        // reading it from the intent.
        mVehicleLocationsUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                myVm.vehicleData.value = Application.getInstance().getVehicleLocationData()
            }
        }

        /*                                                                                       *
         * ##########################################################################################
         * # Location update receiver
         * # Registered in onResume, unregistered in onPause.
         * ##########################################################################################
         */
        mLocationUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra defaults to 0.0, so a fix with either coordinate exactly zero is
                // dropped, along with intents that lack the extras.
                val lat = intent.getDoubleExtra("latitude", 0.0)
                val lon = intent.getDoubleExtra("longitude", 0.0)
                if(lat == 0.0 || lon == 0.0)
                    return

                val pos = LatLng(lat, lon)
                // Broadcasts that arrive before onMapReady are ignored rather than buffered.
                if(!this@MapFragment::mMap.isInitialized)
                    return

                if (mMarker == null) {
                    // The first fix only places the marker. The update path below starts from the
                    // second fix.
                    mMarker = createMarker(pos, mipmapId = R.mipmap.ic_local_taxi2);
                    return
                }

                else {

                    val marker = mMarker ?: return

                    // Resets the icon in case a missed-update broadcast had switched it to the
                    // inactive image.
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_taxi2))


                    val handler = Handler(Looper.getMainLooper())
                    val start = SystemClock.uptimeMillis()
                    val duration: Long = 800
                    val interpolator: Interpolator = LinearInterpolator()

                    val position = marker.position
                    // The deltas are the full offset from the marker's current position. For
                    // example, moving from 50.00 to 50.01 latitude gives delta_lat 0.01.
                    val delta_lat =pos.latitude - position.latitude
                    val delta_lon = pos.longitude - position.longitude

                    // The runnable receives its own handler, the start time, an 800 ms duration
                    // and a linear interpolator, and is posted to the main looper.
                    handler.post(MapFragmentOnActivityCreatedOnReceiveClosure1x4x1x1(
                        start,
                        interpolator,
                        duration,
                        pos,
                        delta_lat,
                        delta_lon,
                        marker,
                        this@MapFragment,
                        intent,
                        handler
                    ))

                }



            }
        }

        missedLocationUpdatereceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // With no marker yet there is nothing to dim, so the broadcast is ignored.
                mMarker?.let { marker ->
                    val handler = Handler(Looper.getMainLooper())
                    handler.post( {
                       marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_taxi2_inactive))
                    })
                }




            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Local broadcasts only. The !! relies on onActivityCreated having created the receiver
        // before onStart.
        LocalBroadcastManager.getInstance(Application.getInstance()).registerReceiver(mVehicleLocationsUpdateReceiver!!,
            IntentFilter("com.torvirex.taximan.VehicleLocationUpdate")
        )
        // Paired with the false call in onStop, so vehicle data is requested only while the
        // fragment is started.
        Application.getInstance().requestingVehicleData(true)

        // The map view is looked up through the activity. If the view is absent, the safe call
        // skips forwarding.
        val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
        mapView?.onStart()

    }
    override fun onStop() {
        super.onStop()

        LocalBroadcastManager.getInstance(Application.getInstance()).unregisterReceiver(mVehicleLocationsUpdateReceiver!!)
        Application.getInstance().requestingVehicleData(false)

        val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
        mapView?.onStop()
    }


    override fun onResume() {
        super.onResume();

        // Register receivers, marked as not exported.
        val basicActivity = requireActivity()
        // On API 26 and above the receivers are registered with the not-exported flag. Older
        // levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            basicActivity.registerReceiver(mLocationUpdateReceiver, IntentFilter("com.torvirex.taximan.intent.LocationUpdate"), Context.RECEIVER_NOT_EXPORTED)
            basicActivity.registerReceiver(missedLocationUpdatereceiver, IntentFilter("com.torvirex.taximan.intent.MissedLocationUpdate"), Context.RECEIVER_NOT_EXPORTED)
        }
        else
        {
            basicActivity.registerReceiver(mLocationUpdateReceiver, IntentFilter("com.torvirex.taximan.intent.LocationUpdate"))
            basicActivity.registerReceiver(missedLocationUpdatereceiver, IntentFilter("com.torvirex.taximan.intent.MissedLocationUpdate"))
        }
        val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
        mapView?.let {
            try {
                // NullPointerException from the map view's onResume is printed and swallowed, so
                // the fragment still resumes.
                mapView.onResume()
            }
            catch (npe: NullPointerException ){
                npe.printStackTrace()
            }
        }

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
        mapView?.onSaveInstanceState(outState)

    }
    override fun onLowMemory() {
        super.onLowMemory()
        val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
        mapView?.onLowMemory()

    }


     override fun onPause() {
        super.onPause();

        // Each unregister is guarded separately, so a receiver that was never registered, which
        // makes unregisterReceiver throw, does not stop the other one from being removed.
        try {
            requireActivity().unregisterReceiver(mLocationUpdateReceiver)
        }
        catch (t: Throwable){
            t.printStackTrace()
        }

        try {
            requireActivity().unregisterReceiver(missedLocationUpdatereceiver)
        }
        catch (t: Throwable){
            t.printStackTrace()
        }

         val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
         mapView?.let {
             try {
                 mapView.onPause()
             }
             catch (npe: NullPointerException ){
             }
         }

    }

    override fun onDestroy() {
        super.onDestroy()

        // This goes through the activity lookup, so it is skipped when the map view can no longer
        // be found there.
        val mapView = requireActivity().findViewById<com.google.android.gms.maps.MapView>(R.id.map)
        mapView?.onDestroy()

     }

    override fun onDestroyView() {
        // Uses the fragment's own view, which is still attached here, before the superclass tears
        // it down.
        view?.findViewById<MapView>(R.id.map)?.onDestroy()
        super.onDestroyView()
    }
    /*                                                                                       *
     * ##############################################################################################
     * # Utility methods
     * ##############################################################################################
     */

    internal fun createMarker(loc: LatLng, title: String = "*", mipmapId: Int): Marker {
        // addMarker returns a nullable Marker, so the !! below throws if the map declined to add
        // it.
        val m = mMap.addMarker(MarkerOptions().position(loc).title(title))
        m?.setIcon(BitmapDescriptorFactory.fromResource(mipmapId))
        return m!!
    }



    override fun onMapReady(p0: GoogleMap) {

        // The order screen's ViewModel is held in a reference so it can be passed into the
        // dimensions observer along with the others.
        val vm = AtomicReference<OrderInitialActivity.ViewModel?>()

        // Returns without storing the map when the fragment is no longer attached to an activity.
        val myvm = this.activity?.let {
            ViewModelProviders.of(
                this,
                ViewModelProvider.Factory.newFromActivity(requireActivity())
            ).get(ViewModel::class.java)
        } ?: return

        val vmDashboardActivity = AtomicReference<DashboardActivity.ViewModel?>(
            try {
                ViewModelProviders.of(
                    requireActivity()
                ).get(DashboardActivity.ViewModel::class.java)
            }
            catch (e: NullPointerException) {
                null
            }
        )

        // If the order screen ViewModel cannot be obtained, the method returns before mMap is set,
        // so the marker paths stay inactive.
        try {
            vm.set(
                ViewModelProviders.of(
                    requireActivity()
                ).get(OrderInitialActivity.ViewModel::class.java)
            )
        }
        catch (e: NullPointerException) {
            return
        }

        mMap = p0
        mMap.setMinZoomPreference(MIN_ZOOM_LEVEL)
        // 100 px of bottom padding keeps the map controls and camera target clear of the bottom
        // edge.
        mMap.setPadding(0, 0, 0, 100);

        // All map setup that depends on final dimensions is deferred to this observer, which fires
        // once mapDimensionsReady becomes true.
        vm.get()!!.mapDimensionsReady.observe(viewLifecycleOwner,
            MapFragmentOnMapReadyClosure1x1(vm, this, vmDashboardActivity, myvm)
        )
    }

    override fun onGlobalLayout() {
        val vm = ViewModelProviders.of(
            requireActivity()
        ).get(OrderInitialActivity.ViewModel::class.java)

        // Same positive-size check as the listener in onActivityCreated, but this one finds the
        // map through the activity, and the cast fails if R.id.map is missing.
        val mapView = requireActivity().findViewById<View>(R.id.map) as MapView
        val mW = mapView.width
        val mH = mapView.height
        if (mW > 0 && mH > 0) {
            vm.mapDimensionsReady.value = true
        }
    }
}
