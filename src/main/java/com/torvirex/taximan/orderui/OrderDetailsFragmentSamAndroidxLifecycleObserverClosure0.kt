/*
 * Adapts a Kotlin one-argument function to a LiveData Observer, forwarding each value, null
 * included, to that function.
 */
package com.torvirex.taximan.orderui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class OrderDetailsFragmentSamAndroidxLifecycleObserverClosure0(private val function: Function1<*, Unit>) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and hashing go through the wrapped function, so two wrappers of one function count
     * as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(t: Any?) {
        (function as Function1<Any?, Unit>).invoke(t)
    }
}
