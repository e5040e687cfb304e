/*
 * Makes a clicked view open Google Maps directions from the current start coordinates to the
 * destination through an ACTION_VIEW intent. The start coordinates are AtomicReferences, so they
 * can change after setup. A null coordinate appears as "null" in the URI.
 */
package com.torvirex.taximan.orderui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicReference

class OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x2(private val fromLat: AtomicReference<Double?>,
                    private val fromLon: AtomicReference<Double?>,
                    private val toLat: Any?,
                    private val toLon: Any?,
                    private val activity: FragmentActivity
) : Util.SimpleResultCallback<View, Fragment> {
    override fun onFinished() {
    }

    override fun onResult(v: View, f: Fragment) {
        v.setOnClickListener {
            // Read at click time so the latest stored start position is used.
            val fromLatSnapshot = fromLat.get()
            val fromLonSnapshot = fromLon.get()
            val uri = Uri.parse("http://maps.google.com/maps?saddr=$fromLatSnapshot,$fromLonSnapshot&daddr=$toLat,$toLon")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
        }
    }
}
