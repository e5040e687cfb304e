package com.torvirex.taximan.plot

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider

/* handles the back-pressed event by switching the plot view model back to the list state */
class Delegate(activity: FragmentActivity) {
    var activity: FragmentActivity

    init {
        this.activity = activity
    }

    fun onBackPressed() {

        ViewModelProviders.of(
                activity,
                ViewModelProvider.Factory.newFromActivity(activity)
        )
                .get(PlotActivity.ViewModel::class.java).transientState.value =
                PlotActivity.ViewModel.State.LIST

    }

}
