/*
 * Sets up the map once its dimensions are known: it places the device's own marker and camera,
 * then wires three live feeds. The dashboard view state drives a single order marker. Camera
 * changes switch the fragment's zoom mode, which the position animation reads to decide whether to
 * follow the marker. Vehicle data keeps one marker per vehicle id in the fragment's marker map.
 * The observer removes itself on the first true value, so this wiring runs once per registration.
 */
package com.torvirex.taximan.googlemaps

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.MapActivity
import com.torvirex.taximan.OrderInitialActivity
import com.torvirex.taximan.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs

class MapFragmentOnMapReadyClosure1x1(
    private val vm: AtomicReference<OrderInitialActivity.ViewModel?>,
    private val fragment: MapFragment,
    private val vmDashboardActivity: AtomicReference<DashboardActivity.ViewModel?>,
    private val myvm: MapFragment.ViewModel
) : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        if (t == true) {

            // Unregistering first keeps later emissions from adding duplicate observers and
            // listeners. The activity view model is assumed to be set by this point.
            vm.get()!!.mapDimensionsReady.removeObserver(this)

            // With no known location, no own marker is created and the camera stays put, but the
            // other feeds are still wired.
            Application.getInstance().location?.let {
                val lastKnownLocation = LatLng(
                    it.latitude, it.longitude
                )

                fragment.mMarker = fragment.createMarker(
                    lastKnownLocation,
                    "*",
                    R.mipmap.ic_local_taxi2
                )

                fragment.mMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        lastKnownLocation,
                        fragment.sTargetMapZoomLevel
                    )
                )

                if (it.hasBearing()) {
                    val bearing = it.bearing;
                    // This is applied after the zoom move and reads back its target and zoom, so
                    // only the heading is added.
                    fragment.mMap.moveCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .target(fragment.mMap.cameraPosition.target)
                                .zoom(fragment.mMap.cameraPosition.zoom)
                                .bearing(bearing)
                                .build()
                        )
                    )
                }
            }

            vmDashboardActivity.get()?.viewState?.observe(fragment.viewLifecycleOwner) { vs ->
                if (vs != null) {
                    var p: LatLng? = null
                    vs.order?.let {
                        val remote_id = it.getLong("remote_id")
                        // Status 3 or 4 shows the pickup (from) coordinates, and status 5 the
                        // destination (to). Any other status, a missing coordinate or one that
                        // fails to parse leaves p null, which removes the order marker below.
                        when (it.getInteger("status")) {
                            3, 4 -> {
                                try {
                                    val lat = it.getString("from_lat")?.toDouble()
                                    val lon = it.getString("from_lon")?.toDouble()
                                    if (lat != null && lon != null) {
                                        p = LatLng(lat, lon)
                                    }
                                } catch (e: NumberFormatException) {
                                }
                            }
                            5 -> {
                                try {
                                    val lat = it.getString("to_lat")?.toDouble()
                                    val lon = it.getString("to_lon")?.toDouble()
                                    if (lat != null && lon != null) {
                                        p = LatLng(lat, lon)
                                    }
                                } catch (e: NumberFormatException) {

                                }
                            }
                        }
                    }
                    if (p != null) {
                        // An existing order marker is moved rather than recreated, so at most one
                        // exists.
                        fragment.mOrderMarker?.let { it.position = p!! }
                            ?: run {
                                fragment.mOrderMarker = fragment.createMarker(
                                    p!!,
                                    "*",
                                    R.mipmap.ic_person2
                                )
                            }
                    } else {
                        fragment.mOrderMarker?.remove()
                        fragment.mOrderMarker = null
                    }
                } else {
                    // A null view state also clears the order marker.
                    fragment.mOrderMarker?.remove()
                    fragment.mOrderMarker = null
                }
            }

            fragment.mMap.uiSettings.isZoomControlsEnabled = true
            fragment.mMap.setOnCameraChangeListener { p1 ->
                val vs = myvm.viewState.value

                // The stored level only follows the camera zoom once it drifts by more than
                // ZOOM_DELTA, so small jitter does not overwrite it.
                if ((abs(p1.zoom - fragment.mCurrentMapZoomLevel)) > MapFragment.ZOOM_DELTA) {
                    fragment.mCurrentMapZoomLevel = p1.zoom
                }

                // Returning near the target zoom leaves zoom mode and clears zoomedIn. Otherwise,
                // as long as the stored level exceeds ZOOM_DELTA, zoom mode is set, which stops
                // the position animation from recentering the camera. The same view state object
                // is assigned back to the LiveData so its observers see the in-place change.
                if ((abs(p1.zoom - fragment.sTargetMapZoomLevel)) < MapFragment.ZOOM_DELTA) {
                    vs?.let {
                        it.setZoomedIn(false)
                        myvm.viewState.value = it
                    }
                    fragment.mZoomMode = false
                } else if (fragment.mCurrentMapZoomLevel > MapFragment.ZOOM_DELTA) {
                    fragment.mZoomMode = true
                    vs?.let {
                        it.setZoomedIn(true)
                        myvm.viewState.value = it
                    }
                }
            }

            fragment.activity?.let {
                val model =
                    ViewModelProviders.of(
                        it,
                        com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(
                            it
                        )
                    )
                        .get(MapActivity.ViewModel::class.java) ?: return
                model.vehicleData.observe(fragment.viewLifecycleOwner, Observer { it1 ->
                    val cleanIfEmpty: HashSet<Long> = HashSet()
                    it1?.forEach { vl ->
                        vl?.let { v ->
                            cleanIfEmpty.add(v.vehicleId)
                            val newPosition = LatLng(v.latitude.toDouble(), v.longitude.toDouble())
                            // A known id has its marker moved and its icon redrawn from login
                            // status and car number. If an id repeats within one update, its last
                            // entry wins.
                            if (fragment.mMarkerMap.containsKey(v.vehicleId)) {
                                fragment.mMarkerMap[v.vehicleId]!!.let {
                                    it.setPosition(newPosition)
                                    it.setIcon(
                                        BitmapDescriptorFactory.fromBitmap(
                                            fragment.makeIcon(
                                                v.login_status,
                                                v.carNumber
                                            )
                                        )
                                    )
                                }
                            } else {
                                val marker = fragment.mMap.addMarker(
                                    MarkerOptions().position(newPosition).title(v.carNumber)
                                )
                                marker!!.let {
                                    it.setIcon(
                                        BitmapDescriptorFactory.fromBitmap(
                                            fragment.makeIcon(
                                                v.login_status,
                                                v.carNumber
                                            )
                                        )
                                    )

                                    // The new marker is stored by vehicle id, so the next update
                                    // moves it instead of adding another.
                                    fragment.mMarkerMap[v.vehicleId] = it
                                }
                            }
                        }
                    }

                    // Drop markers of vehicles missing from this update.
                    val it1 = fragment.mMarkerMap.entries.iterator()
                    while (it1.hasNext()) {
                        val x = it1.next()
                        if (!cleanIfEmpty.contains(x.key)) {
                            x.value.remove()
                            // Removing through the iterator keeps the walk valid while entries are
                            // deleted.
                            it1.remove()
                        }
                    }
                })
            }
        }
    }
}
