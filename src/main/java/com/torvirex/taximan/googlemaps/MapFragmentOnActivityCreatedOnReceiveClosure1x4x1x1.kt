/*
 * Animates a marker to a target position by reposting itself on a Handler until the remaining
 * offset is zero, moving the camera with it while the fragment is not in zoom mode.
 */
package com.torvirex.taximan.googlemaps

import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.view.animation.Interpolator

import com.torvirex.taximan.Runnable
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

// Moves the marker step by step to its new position, keeping the camera on it unless zoom mode is on.
class MapFragmentOnActivityCreatedOnReceiveClosure1x4x1x1(
    private val start: Long,
    private val interpolator: Interpolator,
    private val duration: Long,
    private val pos: LatLng,
    private val latDiff: Double,
    private val lngDiff: Double,
    private val marker: Marker,
    private val fragment: MapFragment,
    private val intent: Intent,
    private val handler: Handler
) : Runnable() {
    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        // t is the share of the path still left. With a linear interpolator and a duration of
        // 1000, 250 ms elapsed gives 1 - 0.25 = 0.75. Past the duration the raw value goes
        // negative and is clamped to 0.
        val t = (1 - interpolator.getInterpolation((elapsed.toFloat()) / duration)).coerceAtLeast(0F)

        // At t = 1 the marker sits at pos minus the stored differences, and at t = 0 it sits
        // exactly on pos.
        val animPos = LatLng(
            pos.latitude - latDiff * t,
            pos.longitude - lngDiff * t
        )
        marker.position = animPos
        if (!fragment.mZoomMode) {
            fragment.mMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    animPos,
                    fragment.sTargetMapZoomLevel
                )
            )

            if (intent.hasExtra("bearing")) {
                val bearing = intent.getFloatExtra("bearing", 0F)
                // This second camera move reads back the target and zoom just set, so only the
                // bearing changes.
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
            if (intent.hasExtra("speed")) {
                intent.getFloatExtra("speed", -1F)
            }
        }

        // Once t is clamped to 0 the marker has arrived and the chain of posts ends.
        if (t > 0.0) {
            // Post again 12ms later.
            handler.postDelayed(this, 12)
        }
    }
}
