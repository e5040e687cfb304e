/*
 * Reacts to taps on the dashboard tab bar by tinting tab icons, switching pager swiping on or off,
 * and recording which fragment is showing. When a tab is selected, its icon gets the active tint
 * and swiping is disabled only if it is the map tab. The map tab's position shifts by one while
 * the adapter reports an active order. The chosen page's fragment class is written to the shared
 * view model. When the plot fragment is chosen, the plot view model's selection and transient
 * state are reset.
 */
package com.torvirex.taximan.orderui

import android.graphics.PorterDuff
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.plot.PlotActivity
import com.torvirex.taximan.plot.PlotFragment
import com.google.android.material.tabs.TabLayout

class DashboardTabsFragmentOnActivityCreatedClosure1x2 internal constructor(
    private val adapter: DashboardTabsFragment.AppFragmentAdapter, private val mapBasePos: Int, private val viewPager2: ViewPager2,
    private val vm: DashboardTabsFragment.ViewModel, private val vmPlot: PlotActivity.ViewModel) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        val position = tab.position
        val inOrder = adapter.inOrder()
        // The map tab moves one place right while an order tab is shown
        val tgtPos = if (inOrder) mapBasePos + 1 else mapBasePos
        // Swiping between pages is disabled on the map tab
        viewPager2.isUserInputEnabled = position != tgtPos
        // The selected icon is always tinted TaximanTab1, whatever its position.
        val tabIconColorActive = ContextCompat.getColor(Application.getInstance(), R.color.TaximanTab1)
        tab.icon?.run {
            setColorFilter(tabIconColorActive, PorterDuff.Mode.SRC_IN)
        }

        // The tab position is used directly as an index into the adapter's fragmentList, so tab
        // order must match that list or the wrong class is recorded.
        vm.currentViewClass.setValue(adapter.fragmentList[position].second.javaClass)

        vm.currentViewClass.value?.run {
            // Example: choosing the plot tab sets selectedIndex to -1 and transientState to
            // INITIAL, so the plot screen starts without a carried-over selection.
            if (this == PlotFragment::class.java) {
                vmPlot.selectedIndex.value = -1
                vmPlot.transientState.value = PlotActivity.ViewModel.State.INITIAL
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val position = tab.position

        tab.icon?.let {
            val inOrder = adapter.inOrder()
            var c = R.color.TaximanTab1
            // While an order is active, position 1 is the page the pager jumps to when an order
            // fragment is added. Unselected, that tab gets NegativeBgDefault; every other
            // unselected tab keeps TaximanTab1.
            if (inOrder && position == 1) {
                c = R.color.NegativeBgDefault
            }
            val selectIconColorActive = ContextCompat.getColor(Application.getInstance(), c)
            it.setColorFilter(selectIconColorActive, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
