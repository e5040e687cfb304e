/*
 * Keeps the adapter's order page in step with the status of the observed order. Statuses 3, 4 and
 * 5 each pick a fragment class, which is instantiated and offered to the adapter. When the adapter
 * accepts it, the pager moves to page 1 half a second later. A status outside 3 to 5 leaves the
 * pages untouched. Only a missing view state, order or status removes the order page and sends the
 * pager back to page 0.
 */
package com.torvirex.taximan.orderui

import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.torvirex.taximan.DashboardActivity

class DashboardTabsFragmentOnActivityCreatedClosure1x3 internal constructor(
    private val adapter: DashboardTabsFragment.AppFragmentAdapter, private val handler: Handler, private val pager: ViewPager2
) : Observer<DashboardActivity.ViewState.OrderViewState?> {
    override fun onChanged(t: DashboardActivity.ViewState.OrderViewState?) {
        t?.order?.run {
            val s = getInteger("status")
            val remote_id = getLong("remote_id")
            if (s != null) {
                val targetClass: Class<*>? = when (s) {
                    3 -> {
                        OrderInRequestFragment::class.java
                    }
                    4 -> {
                        OrderAtAddressFragment::class.java
                    }
                    5 -> {
                        OrderInTaxiFragment::class.java
                    }
                    else -> null
                }
                targetClass?.run {
                    // Reflection needs a public no-argument constructor on each of the three
                    // fragment classes.
                    val frag = targetClass.newInstance() as Fragment
                    // The pager moves only when the adapter returns true; otherwise the current
                    // page stays.
                    if (adapter.setOrderFragment(Pair("Order", frag))) {
                        handler.postDelayed({ pager.setCurrentItem(1, true) }, 500)
                    }
                }
                // Returning here means a non-null status never reaches the removal below, even
                // when no fragment matched.
                return
            }
        }
        // The move to page 0 is also posted with a 500 ms delay and only happens when the adapter
        // reports that a page was removed.
        if (adapter.removeOrderFragment()) {
            handler.postDelayed({ pager.setCurrentItem(0, true) }, 500)
        }
    }
}
