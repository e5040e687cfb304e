package com.torvirex.taximan.orderui

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.util.SimpleInvalidationHandler
import org.osmdroid.views.MapView

/** A single tap on the new-order OSM map loads its tiles again, as the delayed reload after opening does. */
internal class OrderInitialFragmentOnActivityCreatedOnChangedGdClosure1x2x1x2x1x2x1(
    private val activity: FragmentActivity, private val tileSource: ITileSource, private val map: MapView
) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val tileProvider = MapTileProviderBasic(activity, tileSource)
        tileProvider.tileRequestCompleteHandlers.add(SimpleInvalidationHandler(map))
        map.setTileProvider(tileProvider)
        map.invalidate()
        return true
    }
}
