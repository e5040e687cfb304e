package com.torvirex.taximan.orderui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Feeds the map's touches to the gesture detector and leaves them to the map as well. */
internal class OrderInitialFragmentOnActivityCreatedOnChangedClosure1x2x1x2x1x2x1(private val gd: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gd.onTouchEvent(event)
        return false
    }
}
