/*
 * Shows the size of the observed id set as a badge on one tab, limited to four characters, and
 * removes the badge when the set is null or empty.
 */
package com.torvirex.taximan.orderui

import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout

class DashboardTabsFragmentOnActivityCreatedTlmClosure1x1x1x1x6 internal constructor(private val tab: TabLayout.Tab) : Observer<HashSet<Long>?> {
    override fun onChanged(t: HashSet<Long>?) {
        t?.let {
            if (t.size > 0) {
                val b = tab.orCreateBadge
                b.maxCharacterCount = 4
                b.number = t.size
            }
            else {
                tab.removeBadge()
            }
        } ?: tab.removeBadge()
    }
}
