/*
 * Maps each observed view-model State to a fragment transaction that replaces the content of
 * fragmentContainer with that state's fragment. OVERVIEW, OVERVIEW_NOBS and DETAILS record the
 * change on the back stack under the name t1, so back returns to the previous screen. INITIAL and
 * STATUSINFO replace without a back-stack entry. Null and unlisted states do nothing.
 */
package com.torvirex.taximan.oldplot

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.torvirex.taximan.R

class PlotActivityOnCreateClosure5(val fm: FragmentManager) : Observer<PlotActivity.ViewModel.State> {
    override fun onChanged(t: PlotActivity.ViewModel.State?) {

        when (t) {
            PlotActivity.ViewModel.State.OVERVIEW -> {
                val t = fm.beginTransaction()
                t.addToBackStack("t1")

                    t.replace(
                        R.id.fragmentContainer,
                        OverviewFragment()
                    )
                t.commit()
            }
            PlotActivity.ViewModel.State.OVERVIEW_NOBS -> {
                // Pops entries synchronously until the back stack is empty, so the new overview
                // becomes its only entry; three entries take three pops, and the fourth call
                // returns false.
                while(fm.popBackStackImmediate()) {}
                val t = fm.beginTransaction()
                t.addToBackStack("t1")

                t.replace(
                    R.id.fragmentContainer,
                    OverviewFragment()
                )
                t.commit()
            }
            PlotActivity.ViewModel.State.INITIAL -> {
                val t = fm.beginTransaction()
                t.replace(
                    R.id.fragmentContainer,
                    OverviewFragment()
                )
                t.commit()
            }
            PlotActivity.ViewModel.State.DETAILS -> {
                val t = fm.beginTransaction()
                t.addToBackStack("t1")
                t.replace(
                    R.id.fragmentContainer,
                    OrderMinutesToArriveFragment()
                )
                t.commit()
            }
            PlotActivity.ViewModel.State.STATUSINFO -> {
                val t = fm.beginTransaction()
                t.replace(
                    R.id.fragmentContainer,
                    OrderStatusInfoFragment()
                )
                t.commit()
            }
            else -> { }
        }
    }
}
