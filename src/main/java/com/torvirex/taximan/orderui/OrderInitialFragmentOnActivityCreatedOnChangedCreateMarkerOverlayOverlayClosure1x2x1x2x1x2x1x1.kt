package com.torvirex.taximan.orderui

import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.OverlayItem

/** Gesture listener of the new-order map's marker overlays: a tap or long press on a marker is consumed. */
internal class OrderInitialFragmentOnActivityCreatedOnChangedCreateMarkerOverlayOverlayClosure1x2x1x2x1x2x1x1 :
    ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
    override fun onItemSingleTapUp(index: Int, item: OverlayItem?): Boolean = true
    override fun onItemLongPress(index: Int, item: OverlayItem?): Boolean = false
}
