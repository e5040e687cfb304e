/*
 * Hosts a child fragment container whose contents follow the transientState of a
 * PlotActivity.ViewModel shared with the hosting activity. Each state swaps in a list, details or
 * status fragment and resets the action bar's home icon. A local broadcast with the
 * "com.torvirex.taximan.Sync" action reloads plot data into that ViewModel's currentData.
 * Selecting an index above -1 moves the state to DETAILS, and emptying the child back stack resets
 * the index to -1. When the order ViewModel reports GOING, the stored order intent is started
 * through the application object.
 */
package com.torvirex.taximan.plot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.orderui.OrderInitialFragmentPlot

class PlotFragment : Fragment() {

    val TAG = PlotFragment::class.java.simpleName

    /**
     * Looks up the same activity-scoped ViewModel the fragment observes, so assigning currentData
     * here reaches every observer of that ViewModel. Does nothing once the fragment has no
     * activity.
     */
    private val updReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            (activity)?.let {
                ViewModelProviders.of(
                    it,
                    com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(it)
                ).get(PlotActivity.ViewModel::class.java)
                    .apply {
                        // A NullPointerException thrown while loading is only logged, and
                        // currentData keeps its previous value.
                        try {
                            this.currentData.value = Application.getInstance().getPlotData(DataComparator.BY_ADDED_ON_REV)
                        } catch (e: NullPointerException) {
                            Log.e(TAG, "Failed to load plot data", e)
                        }
                    }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plot, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The resync request is issued before the sync receiver is registered further down.
        Application.getInstance().resync()
        (activity)?.let { activity ->
            val model = ViewModelProviders.of(activity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(activity)).get(PlotActivity.ViewModel::class.java)
            // Scoped to the same activity, so state set by other fragments through this ViewModel
            // is observed here.
            val orderInitialModel = ViewModelProviders.of(activity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(activity)).get(OrderInitialFragmentPlot.ViewModel::class.java)
            val cfm = childFragmentManager
            cfm.apply {
                // Fires after every back stack change. When the last entry is gone, selectedIndex
                // becomes -1, which the selectedIndex observer ignores, so the selection clears
                // without re-entering DETAILS.
                this.addOnBackStackChangedListener {
                    if (this.backStackEntryCount == 0) {
                        model.selectedIndex.value = -1
                    }
                }
            }
            // Pairs with the unregister in onDetach, which uses the same activity's
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(activity).registerReceiver(updReceiver, IntentFilter("com.torvirex.taximan.Sync"))
            orderInitialModel.transientState.observe(viewLifecycleOwner, Observer {
                it?.let { state ->
                    when(state) {
                        OrderInitialFragmentPlot.ViewModel.State.GOING -> {
                            // Reads whatever intent the plot ViewModel holds at the moment GOING
                            // is observed.
                            val orderData = model.newOrderActivityIntent.value
                            Application.getInstance().startActivity(orderData)
                        }
                        else -> {}
                    }
                }
            })
            // For example, an index of 3 sets DETAILS, while -1 or null leaves the state
            // unchanged.
            model.selectedIndex.observe(viewLifecycleOwner, Observer {
                if (it != null){
                    if (it > -1)
                        model.transientState.setValue(PlotActivity.ViewModel.State.DETAILS)
                }
            })

            model.transientState.observe(viewLifecycleOwner, Observer {
                    when (it) {
                        PlotActivity.ViewModel.State.INITIAL -> {
                            // INITIAL and LIST both push a new ListFragment under "t1", so Back
                            // returns to the previous child. commitAllowingStateLoss lets the
                            // commit go through even after state was saved, at the cost of that
                            // change being lost on restore.
                            cfm.beginTransaction().addToBackStack("t1").replace(R.id.plotFragmentFragmentContainer, ListFragment()).commitAllowingStateLoss()
                            (getActivity() as BaseAppCompatActivity?)?.apply {
                                this.supportActionBar?.let {
                                    it.setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new)
                                }
                            }
                        }
                        PlotActivity.ViewModel.State.LIST -> {
                            cfm.beginTransaction().addToBackStack("t1").replace(R.id.plotFragmentFragmentContainer, ListFragment()).commitAllowingStateLoss()
                            (getActivity() as BaseAppCompatActivity?)?.apply {
                                this.supportActionBar?.let {
                                    it.setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new)
                                }
                            }
                        }
                        PlotActivity.ViewModel.State.LIST_NOBS -> {
                            // Rewind the BackStack and replace everything
                            val t = cfm.beginTransaction()
                            // popBackStackImmediate returns false once nothing is left, which ends
                            // the loop. The replace below is not added to the back stack, so the
                            // list becomes the root. The count reaching 0 also triggers the
                            // listener, which resets selectedIndex.
                            while (cfm.popBackStackImmediate()) {}
                            t.replace(R.id.plotFragmentFragmentContainer, ListFragment()).commitAllowingStateLoss()
                            (getActivity() as BaseAppCompatActivity?)?.apply {
                                this.supportActionBar?.let {
                                    it.setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new)
                                }
                            }
                        }
                        PlotActivity.ViewModel.State.DETAILS -> {
                            // Only this state shows the back arrow, matching the back stack entry
                            // it pushes.
                            cfm.beginTransaction().addToBackStack("t1").replace(R.id.plotFragmentFragmentContainer, OrderMinutesToArriveFragment()).commitAllowingStateLoss()
                            (getActivity() as BaseAppCompatActivity?)?.apply {
                                this.supportActionBar?.let {
                                    it.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24)
                                }
                            }
                        }
                        PlotActivity.ViewModel.State.STATUSINFO -> {
                            // Added without a back stack entry, so Back does not undo this
                            // replace.
                            cfm.beginTransaction().replace(R.id.plotFragmentFragmentContainer, OrderStatusInfoFragment()).commitAllowingStateLoss()
                            (getActivity() as BaseAppCompatActivity?)?.apply {
                                this.supportActionBar?.let {
                                    it.setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new)
                                }
                            }

                        }
                        else -> {
                            // Any other state, including null, leaves the current child fragment
                            // in place and only resets the icon.
                            Log.d(TAG, "Hello world")
                            (getActivity() as BaseAppCompatActivity?)?.apply {
                                this.supportActionBar?.let {
                                    it.setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new)
                                }
                            }
                        }
                    }
            })
        }
    }

    /**
     * Restores the logo so the back arrow from DETAILS does not stay on the activity's action bar
     * after this fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        (activity as BaseAppCompatActivity?)?.apply {
            this.supportActionBar?.let {
                it.setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new)
            }
        }
    }

    /**
     * Pairs with the registration in onActivityCreated.
     */
    override fun onDetach() {
        super.onDetach()
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(updReceiver)
        }
    }
}
