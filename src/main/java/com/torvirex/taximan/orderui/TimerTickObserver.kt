package com.torvirex.taximan.orderui

import androidx.lifecycle.Observer

/** Keeps timerTickValue observed while the fragment's view lives; the child screens show the value. */
class TimerTickObserver : Observer<String> {
    override fun onChanged(t: String?) {
    }
}
