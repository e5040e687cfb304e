/*
 * Provides a lifecycle owner whose lifecycle is already STARTED, so observers bound to it become
 * active without any activity or fragment.
 */
package com.torvirex.taximan.lib.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

object AlwaysActiveLifecycleOwner : LifecycleOwner {

    val theLifecycle: Lifecycle
        get() {
            // Each access builds a new registry; nothing is cached between calls.
            val lr = LifecycleRegistry(this)

            // Mark the lifecycle as started
            lr.markState(Lifecycle.State.STARTED)

            return lr
        }

    override fun getLifecycle(): Lifecycle {
        return theLifecycle
    }
}
