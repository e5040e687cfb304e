package com.torvirex.taximan.orderui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.databinding.FragmentDashboardTabsBinding
import com.torvirex.taximan.googlemaps.MapFragment
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.plot.PlotActivity
import com.torvirex.taximan.plot.PlotFragment

/**
 * The extended dashboard: a TabLayout over a ViewPager2 with the driver's card, the order tab (only
 * while an order is active, at position 1), the messages, the plot and the map. The order tab is
 * put in and taken out by DashboardTabsFragmentOnActivityCreatedClosure1x3 from the dashboard's
 * viewState; the messages and plot tabs carry badges.
 */
class DashboardTabsFragment : Fragment() {

    private var binding: FragmentDashboardTabsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentDashboardTabsBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        val b = binding ?: return
        val provider = ViewModelProviders.of(activity, ViewModelProvider.Factory.newFromActivity(activity))
        val vm = provider.get(ViewModel::class.java)
        val dashModel = provider.get(DashboardActivity.ViewModel::class.java)
        val vmPlot = provider.get(PlotActivity.ViewModel::class.java)

        dashModel.numUnreadMessages.observe(viewLifecycleOwner,
            DashboardTabsFragmentSamAndroidxLifecycleObserverClosure0 { vm.numUnreadMsgs.value = it as Int? })

        val adapter = AppFragmentAdapter(this)
        b.viewPager2.adapter = adapter
        // All pages stay alive: the adapter hands out the fragment instances of fragmentList
        b.viewPager2.offscreenPageLimit = 4
        // The tabs are made anew whenever the order tab comes or goes (tab objects are recycled):
        // the badge observers of the previous tabs are removed first.
        val badgeObserverRemovers = ArrayList<() -> Unit>()
        TabLayoutMediator(b.tabLayout, b.viewPager2) { tab, position ->
            if (position == 0) {
                badgeObserverRemovers.forEach { it() }
                badgeObserverRemovers.clear()
            }
            val entry = adapter.fragmentList[position]
            tab.text = entry.first
            when (entry.second) {
                is MessagesFragment -> DashboardTabsFragmentOnActivityCreatedTlmClosure1x1x1x1x4(tab).let { o ->
                    vm.numUnreadMsgs.observe(viewLifecycleOwner, o)
                    badgeObserverRemovers.add { vm.numUnreadMsgs.removeObserver(o) }
                }
                is PlotFragment -> DashboardTabsFragmentOnActivityCreatedTlmClosure1x1x1x1x6(tab).let { o ->
                    Application.getInstance().getLDNumNewPlotOrders().observe(viewLifecycleOwner, o)
                    badgeObserverRemovers.add { Application.getInstance().getLDNumNewPlotOrders().removeObserver(o) }
                }
            }
        }.attach()
        // Registered once, not per tab
        Application.getInstance().getLDNumNewPlotOrdersMemo().observe(viewLifecycleOwner,
            DashboardTabsFragmentOnActivityCreatedTlmClosure1x1x1x1x7x1(activity))
        b.tabLayout.addOnTabSelectedListener(
            DashboardTabsFragmentOnActivityCreatedClosure1x2(adapter, MAP_BASE_POS, b.viewPager2, vm, vmPlot))
        dashModel.viewState.observe(viewLifecycleOwner,
            DashboardTabsFragmentOnActivityCreatedClosure1x3(adapter, Handler(Looper.getMainLooper()), b.viewPager2))
    }

    class ViewModel : androidx.lifecycle.ViewModel() {
        val currentViewClass = MutableLiveData<Class<*>>()
        val numUnreadMsgs = MutableLiveData<Int?>()
    }

    /**
     * The tabs as (title, fragment) pairs. Item ids follow the fragment instances, so inserting or
     * replacing the order tab at position 1 makes the pager recreate only that page.
     */
    class AppFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        val fragmentList: MutableList<Pair<String, Fragment>> = mutableListOf(
            Pair("Driver", BusinessCardFragment()),
            Pair("Messages", MessagesFragment()),
            Pair("Plot", PlotFragment()),
            Pair("Map", MapFragment())
        )

        fun inOrder(): Boolean = fragmentList.size > 1 && fragmentList[1].first == ORDER

        /** Puts the order tab at position 1; false when one of the same class is already there. */
        fun setOrderFragment(p: Pair<String, Fragment>): Boolean {
            if (inOrder()) {
                if (fragmentList[1].second.javaClass == p.second.javaClass) return false
                fragmentList[1] = p
            } else {
                fragmentList.add(1, p)
            }
            notifyDataSetChanged()
            return true
        }

        fun removeOrderFragment(): Boolean {
            if (!inOrder()) return false
            fragmentList.removeAt(1)
            notifyDataSetChanged()
            return true
        }

        override fun getItemCount(): Int = fragmentList.size

        override fun createFragment(position: Int): Fragment = fragmentList[position].second

        override fun getItemId(position: Int): Long = System.identityHashCode(fragmentList[position].second).toLong()

        override fun containsItem(itemId: Long): Boolean = fragmentList.any { System.identityHashCode(it.second).toLong() == itemId }
    }

    companion object {
        private const val ORDER = "Order"
        /** Position of the map tab while no order tab is shown. */
        private const val MAP_BASE_POS = 3
    }
}
