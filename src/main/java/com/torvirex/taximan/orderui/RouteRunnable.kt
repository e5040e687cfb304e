/*
 * Wraps a call to OrderReadyObserver.runRoutes with its road manager, waypoint list, osmdroid
 * view, model and handler, so the routing call can be passed anywhere a Runnable is accepted.
 */
package com.torvirex.taximan.orderui

import android.os.Handler

import com.torvirex.taximan.OrderInitialActivity

import java.util.ArrayList

import org.osmdroid.bonuspack.routing.RoadManager
import org.osmdroid.views.MapView

internal class RouteRunnable(val manager: RoadManager, val list: ArrayList<org.osmdroid.util.GeoPoint>, val view: MapView,
                             val model: OrderInitialActivity.ViewModel, val handler: Handler)
    : Runnable {

    override fun run() {
        OrderReadyObserver.runRoutes(manager, list, view, model, handler)
    }

}
