package com.torvirex.taximan.lib.arch.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Relays values of [input] to [MemoObserver]s together with the value last delivered to each.
 */
class MemoLiveData<T>(val input: LiveData<T>) : LiveData<T>() {
    var lastVal: T? = null
    private val observerMap = HashMap<MemoObserver<T>, Observer<T>>()

    fun reset() {
        lastVal = null
    }

    fun observe(owner: LifecycleOwner, observer: MemoObserver<T>, trackChanges: Boolean = true) {

        val o = object : Observer<T> {
            // This observer's own last value, starting from the last one delivered to any observer
            var last = lastVal
            override fun onChanged(t: T?) {
                if (!trackChanges || last == null || t != last) {
                    observer.onChanged(t, last)
                    last = t
                    lastVal = t
                }
            }
        }

        observerMap.put(observer, o)

        input.observe(owner, o)
    }

    fun observeAvailable(owner: LifecycleOwner, observer: MemoObserver<T>) {

        val o: Observer<T> = object : Observer<T> {
            override fun onChanged(t: T?) {
                if (lastVal == null) {
                    observer.onChanged(t, lastVal)
                    input.removeObserver(this)
                    observerMap.remove(observer)
                }
            }
        }

        observerMap.put(observer, o)
        input.observe(owner, o)
    }

    fun observeForever(observer: MemoObserver<T>, trackChanges: Boolean = true) {

        val o = object : Observer<T> {
            // This observer's own last value, starting from the last one delivered to any observer
            var last = lastVal
            override fun onChanged(t: T?) {
                if (!trackChanges || last == null || t != last) {
                    observer.onChanged(t, last)
                    last = t
                    lastVal = t
                }
            }
        }

        observerMap.put(observer, o)

        input.observeForever(o)

    }

    fun removeObserver(observer: MemoObserver<T>) {
        val o = observerMap.remove(observer)
        if (o != null) {
            input.removeObserver(o)
        }
    }
}
