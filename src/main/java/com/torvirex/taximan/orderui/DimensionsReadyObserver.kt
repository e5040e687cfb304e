package com.torvirex.taximan.orderui

import androidx.lifecycle.Observer
import com.torvirex.taximan.OrderInitialActivity

/**
 * Observes mapAndDimensionsReady of the new-order screen (true: the map and its size are ready,
 * where OrderInitialActivity's own observer draws). A MediatorLiveData follows its sources only
 * while observed, so this keeps mapAndDimensionsReady (and through it mapAndRequirementsReady) up
 * to date; the markers and the route are drawn by OrderReadyObserver once the OSM service URLs are
 * there as well, and the route text comes back through directionsText.
 */
internal class DimensionsReadyObserver(private val model: OrderInitialActivity.ViewModel) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // Nothing more to do here: with t == true, OrderReadyObserver draws as soon as the URLs are known
    }
}
