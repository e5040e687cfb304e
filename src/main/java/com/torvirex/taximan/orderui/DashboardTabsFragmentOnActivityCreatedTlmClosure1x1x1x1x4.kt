/*
 * Shows the observed count as a badge on one tab, limited to four characters, and removes the
 * badge when the value is null, zero or negative.
 */
package com.torvirex.taximan.orderui

import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout

class DashboardTabsFragmentOnActivityCreatedTlmClosure1x1x1x1x4 internal constructor(private val tab: TabLayout.Tab) : Observer<Int?> {
    override fun onChanged(t: Int?) {
        t?.let {
            if (t > 0) {
                val b = tab.orCreateBadge
                b.maxCharacterCount = 4
                b.number = t
            }
            else {
                tab.removeBadge()
            }
        } ?: tab.removeBadge()
    }
}
