package com.torvirex.taximan.orderui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.torvirex.taximan.R

/**
 * Picks the child screen of OrderInitialFragmentPlot: the yes/no timer first, the minutes to
 * arrive once the driver is interested. The other states are handled by the host and the model.
 */
class TransientStateObserver(
    private val fm: FragmentManager, private val fragment: Fragment, private val vm: OrderInitialFragmentPlot.ViewModel
) : Observer<OrderInitialFragmentPlot.ViewModel.State> {
    override fun onChanged(t: OrderInitialFragmentPlot.ViewModel.State?) {
        val f: Fragment = when (t) {
            OrderInitialFragmentPlot.ViewModel.State.INITIAL -> OrderInitialTimerFragmentPlot()
            OrderInitialFragmentPlot.ViewModel.State.INTERESTED -> OrderMinutesToArriveFragment()
            else -> return
        }
        if (fragment.isAdded) fm.beginTransaction().replace(R.id.fragmentContainer, f).commit()
    }
}
