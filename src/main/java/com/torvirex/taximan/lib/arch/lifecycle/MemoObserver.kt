/*
 * Receives each new value together with the value delivered before it.
 */
package com.torvirex.taximan.lib.arch.lifecycle

interface MemoObserver<T> {
    fun onChanged(t: T?, previous: T?)
}
