/*
 * Draws the new-order map once the OSM service URLs arrive as [tile URL, routing URL]. It detaches
 * from mapAndRequirementsReady, reads the pickup point from the order and, only with a known
 * device location, fills whichever of the fragment's Google and OSM maps exist. Each map gets a
 * client marker at the pickup point and a taxi marker at the device location, is framed to show
 * both, and gets a route from the taxi to the client. The route is fetched on the STP executor;
 * its distance and minutes are posted to directionsText. Map changes go back to the main thread
 * through a main-looper Handler.
 */
package com.torvirex.taximan.orderui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.torvirex.taximan.Application
import com.torvirex.taximan.OrderInitialActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.googlemaps.AnchorCalculation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import ext.OSRMRoadManager
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.tileprovider.util.SimpleInvalidationHandler
import org.osmdroid.bonuspack.routing.RoadManager
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus
import org.osmdroid.views.overlay.OverlayItem

class OrderReadyObserver internal constructor(
	private val vm: OrderInitialActivity.ViewModel,
	private val order: Order,
	private val fragment: OrderInitialFragment,
	private val activity: FragmentActivity
) : Observer<Array<String>> {

	override fun onChanged(t: Array<String>?) {
		@Suppress("NAME_SHADOWING")
		val t = t ?: return
		val tileProviderURL = t[0]
		val routingURL = t[1]

		// Detached before any drawing, so later emissions or a failure below never draw again.
		vm.mapAndRequirementsReady.removeObserver(this)

		// A coordinate that is not a number throws NumberFormatException here, outside the try
		// blocks, so neither map is drawn.
		val fromLat = ("" + order.getString("from_lat")).toDouble()
		val fromLon = ("" + order.getString("from_lon")).toDouble()
		val fromLatLng = LatLng(fromLat, fromLon)
		//GoogleMap
		val location = Application.getInstance().getLocation()
		// Without a known location, neither map is drawn, though the observer is already detached.
		if (location != null) {
			val googleMap = fragment.mMap
			if (googleMap != null) {
				// cb1 runs now and again when the map has loaded. The animateCameraDone check lets
				// its work succeed only once.
				val cb1: () -> Unit = {
					if (vm.animateCameraDone?.value != true) {
						try {
							val lastKnownLocation = LatLng(location.latitude, location.longitude)
							googleMap.moveCamera(
								CameraUpdateFactory.newLatLngZoom(
									lastKnownLocation,
									19f
								)
							)

							val mo: MarkerOptions = MarkerOptions().position(fromLatLng)
								.title("Client is here")
								.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_person2))
							val mrkr = googleMap.addMarker(mo)
							val mo1 = MarkerOptions().position(lastKnownLocation)
								.title("Taxi is here")
								.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_taxi2))
							val mrkr1 = googleMap.addMarker(mo1)

							val builder = LatLngBounds.Builder()
							builder.include(lastKnownLocation)
							builder.include(fromLatLng)
							val bounds = builder.build()
							val padding = 50
							// A 50-pixel padding. If the map has no size yet, applying these
							// bounds throws; the catch leaves animateCameraDone unset, so the
							// map-loaded call retries.
							val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
							googleMap.animateCamera(cu)
							// Set before the route work starts, so the second call of cb1 skips
							// everything.
							vm.animateCameraDone.value = true

							// getRoad blocks on a network request, so it runs on the executor.
							Application.getInstance()
								.getSTPExecutor()
								.execute {
									val roadManager =
										OSRMRoadManager(Application.getInstance(), routingURL)
									val waypoints: ArrayList<GeoPoint> = ArrayList()
									val startPoint =
										GeoPoint(lastKnownLocation.latitude, lastKnownLocation.longitude)
									val endPoint = GeoPoint(fromLatLng.latitude, fromLatLng.longitude)

									waypoints.add(startPoint)
									waypoints.add(endPoint)
									val road = roadManager.getRoad(waypoints)
									var distance = 0.0
									var duration = 0.0
									val po = PolylineOptions()
										.width(5.0f)
										.color(Color.RED)
									val path = ArrayList<LatLng>()
									for (i in 0 until road.mNodes.size) {
										val node = road.mNodes[i]
										// In osmdroid bonuspack, node lengths are kilometres and
										// durations seconds.
										distance += node.mLength
										duration += node.mDuration
										val ll = LatLng(
											node.mLocation.latitude,
											node.mLocation.longitude
										)
										po.add(ll)
										path.add(ll)
									}

									//Directions text
									val h = Handler(Looper.getMainLooper())
									// String.format uses the default locale. 3.456 km and 720 s
									// become "3.46" and "12", shown as "3.46 <km>., 12 <min>.".
									// The width 3 is narrower than "0.00", so only the two
									// decimals matter.
									val finalDistance = String.format("%3.2f", distance)
									val finalDuration = String.format("%.0f", duration / 60)
									val directionsText = finalDistance +
											" " +
											Application.getInstance().getResources().getString(R.string.UNITS_KM) +
											"., " +
											finalDuration +
											" " +
											Application.getInstance().getResources().getString(R.string.UNITS_MIN) +
											"."
									val ac = AnchorCalculation(path, true)
									val acR = AnchorCalculation(path, false)
									// postValue because this runs on an executor thread.
									vm.directionsText.postValue(directionsText)
									// The polyline and marker anchors must change on the main
									// thread; the anchors were computed from the path here.
									h.post {
										googleMap.addPolyline(po)
										mrkr1!!.setAnchor(ac.u, ac.v)
										mrkr!!.setAnchor(acR.u, acR.v)
									}
								}
						} catch (t: Throwable) {
							t.printStackTrace()
						}
					}
				}
				cb1()
				// Replaces any earlier map-loaded callback of this map.
				googleMap.setOnMapLoadedCallback(cb1)
			}

			//OSM
			val map = fragment.mOMapOSM
			// Independent of the Google branch; when both maps exist, both are drawn.
			if (map != null) {
				val h = Handler(Looper.getMainLooper())
				try {
					fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
					map.visibility = View.VISIBLE
					map.setDestroyMode(true)
					map.setBuiltInZoomControls(true)
					map.setMultiTouchControls(true)
					// Layer name "hot", zoom 1 to 20, 256-pixel PNG tiles fetched from the
					// server's tile URL.
					val tileSource: ITileSource = XYTileSource("hot", 1,
						20, 256, ".png", arrayOf(tileProviderURL),
						"© OpenStreetMap contributors")
					map.setTileSource(tileSource)
					val tileProvider = MapTileProviderBasic(Application.getInstance(), tileSource)
					val mTileRequestCompleteHandler = SimpleInvalidationHandler(map)
					// The invalidation handler redraws the map as each tile arrives.
					tileProvider.setTileRequestCompleteHandler(mTileRequestCompleteHandler)
					map.setTileProvider(tileProvider)
					val mapController = map.controller
					// Centres on the pickup point first; the animated zoomToBoundingBox below then
					// frames both markers.
					mapController.setZoom(16.5)
					val startPoint = GeoPoint(fromLat, fromLon)
					mapController.setCenter(startPoint)
					// Builds a one-item overlay per marker; setFocusItemsOnTap focuses the tapped
					// item.
					val createMarkerOverlay1 = { gp: GeoPoint, d: Drawable? ->
						val items = ArrayList<OverlayItem>()
						val spOverlay = OverlayItem("Title", "Description", gp)
						spOverlay.setMarker(d)
						items.add(spOverlay)
						val overlay = ItemizedOverlayWithFocus(items,
							OrderInitialFragmentOnActivityCreatedOnChangedCreateMarkerOverlayOverlayClosure1x2x1x2x1x2x1x1(),
							activity)
						overlay.setFocusItemsOnTap(true)
						overlay
					}

					val carPoint = GeoPoint(location.latitude, location.longitude)
					map.overlays.add(createMarkerOverlay1(startPoint,
						ContextCompat.getDrawable(activity, R.mipmap.ic_person2)))
					map.overlays.add(createMarkerOverlay1(carPoint,
						ContextCompat.getDrawable(activity, R.mipmap.ic_local_taxi2)))
					map.invalidate()

					val boundingBox: BoundingBox = BoundingBox.fromGeoPoints(arrayListOf(
						startPoint, carPoint
					))
					map.zoomToBoundingBox(boundingBox, true)
					val gd = GestureDetector(activity,
						OrderInitialFragmentOnActivityCreatedOnChangedGdClosure1x2x1x2x1x2x1(activity, tileSource, map))
					// The listener returns false, so the map still pans and zooms while a single
					// tap reloads the tiles.
					map.setOnTouchListener(OrderInitialFragmentOnActivityCreatedOnChangedClosure1x2x1x2x1x2x1(gd))

					// One second later, swaps in a fresh tile provider and redraws.
					h.postDelayed({
						val tileProvider = MapTileProviderBasic(Application.getInstance(),
							tileSource)
						val tileRqCompleteHandler = SimpleInvalidationHandler(map)
						tileProvider.tileRequestCompleteHandlers.add(tileRqCompleteHandler)
						map.setTileProvider(tileProvider)
						map.invalidate()
					}, 1000)
					// Built on the main thread and used on the executor; the waypoints run from
					// the taxi to the client, as in the Google branch.
					val roadManager = OSRMRoadManager(activity, routingURL)
					val waypoints: ArrayList<GeoPoint> = ArrayList()
					waypoints.add(carPoint)
					waypoints.add(startPoint)
					Application.getInstance()
						.getSTPExecutor()
						.execute {
							runRoutes(
								roadManager,
								waypoints,
								map,
								vm,
								h
							)
						}
				} catch (t: Throwable) {
					t.printStackTrace()
				}
			}
		}
	}

	companion object{
		/**
		 * Called on an executor thread: it blocks on getRoad, adds the road overlay and posts the
		 * redraw to h, so the view is invalidated on the main thread.
		 */
		fun runRoutes(roadManager: RoadManager,
							   waypoints: ArrayList<GeoPoint>,
							   map: MapView,
							   vm: OrderInitialActivity.ViewModel,
							   h: Handler){
			val road = roadManager.getRoad(waypoints)
			// buildRoadOverlay draws the road's shape as a polyline overlay.
			val roadOverlay = RoadManager.buildRoadOverlay(road)
			map.overlays.add(roadOverlay)
			var distance = 0.0
			var duration = 0.0
			// Adds up node lengths (km) and durations (s) as the Google branch does. E.g. 1.2 km +
			// 0.8 km and 90 s + 150 s give "2.00" and "4".
			for (i in 0 until road.mNodes.size) {
				val node = road.mNodes[i]
				distance += node.mLength
				duration += node.mDuration
			}

			//Directions text
			val finalDistance = String.format("%3.2f", distance)
			val finalDuration = String.format("%.0f", duration / 60)
			val directionsText = finalDistance +
					" " +
					Application.getInstance().getResources().getString(R.string.UNITS_KM) +
					"., " +
					finalDuration +
					" " +
					Application.getInstance().getResources().getString(R.string.UNITS_MIN) +
					"."
			// postValue delivers the text to the main thread.
			vm.directionsText.postValue(directionsText)
			h.post { map.invalidate() }
		}
	}
}
