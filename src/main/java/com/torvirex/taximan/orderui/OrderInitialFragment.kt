/*
 * Shows the first screen of an order: a map, the route text and the from and to addresses. The map
 * is Google Maps or osmdroid, chosen by the app's mapImplementation setting. The order comes from
 * the activity-scoped DashboardActivity.ViewModel and is copied into the shared
 * OrderInitialActivity.ViewModel, whose LiveData then drives the text views. Map readiness is
 * signalled in two parts: mapReady when the map object exists, and mapDimensionsReady when the
 * view has a non-zero size. The model's combined mapAndRequirementsReady and mapAndDimensionsReady
 * values feed OrderReadyObserver and DimensionsReadyObserver. Lifecycle callbacks are forwarded to
 * the Google MapView, and onStop clears every readiness flag so the next start begins from false.
 */
package com.torvirex.taximan.orderui

import android.content.BroadcastReceiver
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.OrderInitialActivity
import com.torvirex.taximan.OrderMinutesToArriveFragment
import com.torvirex.taximan.R
import com.torvirex.taximan.SettingsRegistry
import com.torvirex.util.StringUtils
import com.google.android.gms.maps.GoogleMap

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Observer

import org.osmdroid.views.MapView

/**
 * Also serves as the spinner listener for the minutes-to-arrive choice, storing the selected row.
 */
class OrderInitialFragment: Fragment(),
    AdapterView.OnItemSelectedListener {
    /**
     * Holds the spinner position rather than a minute count: picking the row at position 3 stores
     * 3, whatever that row's label says.
     */
    protected var selectedMinutesToArrive = 0

    /**
     * Set when getMapAsync delivers the Google map; stays null until then and in OSM mode.
     */
    var mMap: GoogleMap? = null
    /**
     * The osmdroid view, assigned only in OSM mode from onActivityCreated.
     */
    var mOMapOSM: MapView? = null
    private var mGoogleMapView: com.google.android.gms.maps.MapView? = null
    /**
     * Read only in onPause, where both this and mLbm must be non-null before the receiver is
     * unregistered.
     */
    private var mTickReceiver: BroadcastReceiver? = null
    private var mLbm: LocalBroadcastManager? = null
    private var mInitialFragmentOnPostResumeObserver: Observer? = null
    private var mSecondFragmentOnPostResumeObserver: Observer? = null
    /**
     * Chooses the layout by map implementation; for any value other than the two handled ones, no
     * view is inflated and null is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View?
        setHasOptionsMenu(true)
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        view = when (mi) {
            SettingsRegistry.MapImplementation.GOOGLEMAPS -> inflater.inflate(R.layout.fragment_new_order, container, false)
            SettingsRegistry.MapImplementation.OSM -> inflater.inflate(R.layout.fragment_new_order_osm, container, false)
            else -> null
        }
        return view
    }

    /**
     * Forwards destruction to the Google MapView, because that view depends on its host passing on
     * lifecycle calls. Exceptions from it are printed and swallowed, and with no host activity the
     * method throws IllegalStateException.
     */
    override fun onDestroy() {
        super.onDestroy()
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        val activity = activity
        activity?.let {
            when (mi) {
                SettingsRegistry.MapImplementation.GOOGLEMAPS -> {
                    // The fragment's view is already gone here, so the MapView kept from
                    // onActivityCreated is used.
                    val mapView = mGoogleMapView
                    if (mapView != null) {
                        try {
                            mapView.onDestroy()
                        } catch (e: Exception) {
                            // TODO: log or handle it
                            e.printStackTrace()
                        }
                    }
                }
                SettingsRegistry.MapImplementation.OSM -> {
                }
                else -> {
                }
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Resumes the Google MapView; OSM needs no call here. Throws IllegalStateException if the
     * fragment has no activity.
     */
    override fun onResume() {
        super.onResume()
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        val activity = activity
        activity?.let {
            when (mi) {
                SettingsRegistry.MapImplementation.GOOGLEMAPS -> {
                    val mapView = view?.findViewById<com.google.android.gms.maps.MapView>(R.id.orderInitialMap)
                    if (mapView != null) {
                        try {
                            mapView.onResume()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                SettingsRegistry.MapImplementation.OSM -> {
                }
                else -> {
                }
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Throws IllegalStateException when the fragment has no activity; otherwise no branch makes
     * any call on the map.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        val activity = activity
        activity?.let {
            when (mi) {
                SettingsRegistry.MapImplementation.GOOGLEMAPS -> {
                    val mapView = view?.findViewById<com.google.android.gms.maps.MapView>(R.id.orderInitialMap)
                }
                SettingsRegistry.MapImplementation.OSM -> {
                }
                else -> {
                }
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        activity?.let {
        }
    }

    /**
     * Wires everything once both the activity and the view exist. Both view models are
     * activity-scoped, so they outlive this fragment and are shared with the activity. Observers
     * are tied to viewLifecycleOwner, so they are dropped with the view and added again when the
     * view is next created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        val settings = app.settings
        activity?.let {
            val view: View?
            val model = ViewModelProviders.of(it).get(OrderInitialActivity.ViewModel::class.java)
            val model1 = ViewModelProviders.of(it).get(DashboardActivity.ViewModel::class.java)
            view = getView()
            // Unlike the two address views below, this cast is non-nullable, so a null view or a
            // missing id throws here.
            val txtRouteDetails = view?.findViewById<View>(R.id.txtRouteDetails) as TextView
            var txtFromAddress = getView()?.findViewById<View>(R.id.txtFromAddress) as TextView?
            var txtTo = getView()?.findViewById<View>(R.id.txtTo) as TextView?
            model1.viewState.observe(viewLifecycleOwner, androidx.lifecycle.Observer<DashboardActivity.ViewState.OrderViewState> {
                if (null != it) {
                    val vsns: DashboardActivity.ViewState.OrderViewState = it
                    val order = vsns.order
                    if (order != null) {
                        // A missing status defaults to -1 and a missing timer_passed to 0, so an
                        // order without these fields never brings up the minutes fragment.
                        val status = order.getInteger("status") ?: -1
                        val timer_passed = (order.getInteger("timer_passed") ?: 0) == 1
                        val from_address = order.getString("from_address")
                        val to_address = order.getString("to_address")
                        model.fromAddress.value = from_address
                        model.toAddress.value = to_address
                        model.viewState.value = OrderInitialActivity.ViewModel.ViewState.MINUTES_ARRIVE(order)
                        // Example: status 12 with timer_passed 1 puts OrderMinutesToArriveFragment
                        // into btn_container, while status 12 with timer_passed 0 changes nothing.
                        if (status == 12 && timer_passed) {
                            val FRAGMENT_STATUS_APPROVED = "com.torvirex.taximan.OrderMinutesToArriveFragment"
                            val fm = childFragmentManager
                            val ft = fm.beginTransaction()
                            // Reuses the fragment already registered under this tag, so repeated
                            // emissions do not create a new instance each time.
                            var f = fm.findFragmentByTag(FRAGMENT_STATUS_APPROVED)
                            if (f == null) f = OrderMinutesToArriveFragment()
                            ft.replace(R.id.btn_container, f, FRAGMENT_STATUS_APPROVED)
                            ft.commit()
                        }
                    }
                }
            })
            // Read once, synchronously: the route observers are attached only if the dashboard
            // state is already InitialOrder with a non-null order when this method runs.
            val v: DashboardActivity.ViewState.OrderViewState? = model1.viewState.value
            v?.let {
                if (it is DashboardActivity.ViewState.InitialOrder) {
                    val order = it.order
                    order?.let {
                        // OSM service links are delivered on the main thread and written into the
                        // model; null emissions are ignored.
                        settings.osmServiceData
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { href ->
                                    href?.let {
                                        model.osmServiceURLs.value = href
                                    }
                                }
                        // The observer receives the model, the order, this fragment and its
                        // activity; onStop resets this value to null.
                        model.mapAndRequirementsReady.observe(viewLifecycleOwner,
                                OrderReadyObserver(model, order, this@OrderInitialFragment, activity))
                        model.mapAndDimensionsReady.observe(viewLifecycleOwner,
                                DimensionsReadyObserver(model))
                    }
                }
            }
            when (mi) {
                SettingsRegistry.MapImplementation.GOOGLEMAPS -> {
                    // Non-nullable cast: in Google mode the layout must hold a Google MapView
                    // under orderInitialMap.
                    val mv = getView()?.findViewById<View>(R.id.orderInitialMap) as com.google.android.gms.maps.MapView
                    mGoogleMapView = mv
                    // Global layout fires on every layout pass, so the flag may be set to true
                    // many times. A pass where either side is still 0, such as before the first
                    // measure, is skipped.
                    mv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val w = mv.width
                            val h = mv.height
                            if (w > 0 && h > 0) {
                                model.mapDimensionsReady.value = true
                            }
                        }
                    })
                    // Google's MapView needs onCreate with the saved state before getMapAsync. The
                    // map arrives asynchronously, and only then is mapReady set.
                    mv?.onCreate(savedInstanceState)
                    mv?.getMapAsync { googleMap ->
                        mMap = googleMap
                        model.mapReady.value = true
                    }
                }
                SettingsRegistry.MapImplementation.OSM -> {
                    // The OSM layout uses the same id but holds an osmdroid view class.
                    val mv: MapView? = getView()?.findViewById<MapView>(R.id.orderInitialMap)
                    mOMapOSM = mv
                    mv?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val w = mv?.width ?: 0
                            val h = mv?.height ?: 0
                            if (w > 0 && h > 0) {
                                model.mapDimensionsReady.value = true
                            }
                        }
                    })
                    // The osmdroid view can be used as soon as it is found, so mapReady is set at
                    // once; only the size still waits for layout.
                    model.mapReady.value = true
                }
                else -> {
                }
            }
            val txt_route = txtRouteDetails
            // Null route text is ignored, so the previous text stays on screen.
            model.directionsText.observe(viewLifecycleOwner, androidx.lifecycle.Observer<String?> { directionsText ->
                if (directionsText != null) {
                    txt_route.text = directionsText
                }
            })
            val from = txtFromAddress
            // Phone numbers in the address are transformed by
            // StringUtils.transformPhoneNumbersForHtml and the result is rendered as HTML. API 24
            // and later use the overload that takes flags; older versions use the one-argument
            // form.
            model.fromAddress.observe(viewLifecycleOwner, androidx.lifecycle.Observer<String?> { fromAddress ->
                if (from != null) {
                    val formatted: CharSequence
                    formatted = if (Build.VERSION.SDK_INT >= 24) {
                        Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(fromAddress ?: ""), Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(fromAddress ?: ""))
                    }
                    from.text = formatted
                }
            })
            val to = txtTo
            // Same HTML rendering as the from address, applied to the destination text view.
            model.toAddress.observe(viewLifecycleOwner, androidx.lifecycle.Observer<String?> { toAddress ->
                if (to != null) {
                    val formatted: CharSequence
                    formatted = if (Build.VERSION.SDK_INT >= 24) {
                        Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(toAddress ?: ""), Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(StringUtils.transformPhoneNumbersForHtml(toAddress ?: ""))
                    }
                    to.text = formatted
                }
            })
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onStart() {
        super.onStart()
        if (mMap != null || mOMapOSM != null) {
            val model = ViewModelProviders.of(requireActivity()).get(OrderInitialActivity.ViewModel::class.java)
            if (model.mapReady.value != true) model.mapReady.value = true
        }
    }

    /**
     * Resets every readiness flag in the shared model, along with confirmAttempted. A later start
     * then waits again for the map and its size instead of acting on stale true values.
     */
    override fun onStop() {
        super.onStop()
        val model = ViewModelProviders.of(requireActivity()).get(OrderInitialActivity.ViewModel::class.java)
        model.mapReady.value = false
        model.animateCameraDone.value = false
        model.confirmAttempted = false
        model.mapDimensionsReady.value = false
        model.mapAndDimensionsReady.value = false
        model.mapAndRequirementsReady.value = null

    }

    /**
     * Only the Google MapView saves state into the bundle. Unlike the other callbacks, a missing
     * activity here just skips the work and does not throw.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        val activity = activity
        if (activity != null)
        {
            when (mi) {
                SettingsRegistry.MapImplementation.GOOGLEMAPS -> {
                    view?.findViewById<com.google.android.gms.maps.MapView?>(R.id.orderInitialMap)?.onSaveInstanceState(savedInstanceState)
                }
                SettingsRegistry.MapImplementation.OSM -> {
                }
                else -> {
                }
            }
        }
    }

    /**
     * Pauses the Google MapView, then unregisters the tick receiver from the local broadcast
     * manager when both are set.
     */
    override fun onPause() {
        super.onPause()
        val app = Application.getInstance()
        val mi = app.settings.mapImplementation
        val activity = activity
        activity?.let {
            when (mi) {
                SettingsRegistry.MapImplementation.GOOGLEMAPS -> {
                    val mapView = view?.findViewById<com.google.android.gms.maps.MapView?>(R.id.orderInitialMap)
                    if (mapView != null) {
                        try {
                            mapView.onPause()
                        } catch (e: Exception) {
                            //TODO: log error
                            e.printStackTrace()
                        }
                    }
                }
                SettingsRegistry.MapImplementation.OSM -> {
                }
                else -> {
                }
            }
            if (mLbm != null && mTickReceiver != null) {
                mLbm!!.unregisterReceiver(mTickReceiver!!)
            }
        }
    }

    fun onBackPressed() {
    }

    /**
     * Rebuilds the menu from menu_new_order and gives the route item a custom action view whose
     * button opens a directions view.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val activity = activity
        activity?.let {
            menu.clear()
            it.menuInflater.inflate(R.menu.menu_new_order, menu)
            val item_route = menu.findItem(R.id.menu_new_order_activity_btn_route)
            item_route.setActionView(R.layout.new_order_activity_btn_route)
            val btnRoute = item_route.actionView!!.findViewById<View>(R.id.btn_route) as Button
            val model = ViewModelProviders.of(it).get(DashboardActivity.ViewModel::class.java)
            val vs = model.viewState.value
            // The button gets a click listener only when the dashboard state is InitialOrder, the
            // order is non-null and the app has a location; otherwise tapping it does nothing.
            if (vs is DashboardActivity.ViewState.InitialOrder) {
                val order = vs.order
                order?.let { order ->
                    val app = Application.getInstance()
                    val currloc: Location? = app.location
                    if (currloc != null) {
                        val lat = currloc.latitude
                        val longit = currloc.longitude
                        val from_lat = order.getString("from_lat")
                        val from_lon = order.getString("from_lon")
                        //Construct an Intent object
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=$lat,$longit&daddr=$from_lat,$from_lon"))
                        // The intent is built when the menu is created, so the start point is the
                        // location at that moment, not at the time of the tap. The order's
                        // from_lat and from_lon go into the URI as their stored strings.
                        btnRoute.setOnClickListener { v: View? -> it.startActivity(intent) }
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Consumes action_settings without doing anything else; all other items get the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        this.selectedMinutesToArrive = position
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}


    companion object {
        const val TAG = "OrderInitialFragment"
    }
}
