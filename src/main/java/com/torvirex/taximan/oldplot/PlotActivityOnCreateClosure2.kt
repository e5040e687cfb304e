/*
 * Starts the activity held in the view model's newOrderActivityIntent whenever the observed State1
 * becomes GOING, using the application instance as context; other states and null are ignored.
 */
package com.torvirex.taximan.oldplot

import androidx.lifecycle.Observer

import com.torvirex.taximan.Application

class PlotActivityOnCreateClosure2(val vm: PlotActivity.ViewModel) : Observer<PlotActivity.ViewModel.State1> {
    override fun onChanged(t: PlotActivity.ViewModel.State1?) {
        when (t) {
            PlotActivity.ViewModel.State1.GOING ->
            Application.getInstance().startActivity(vm.newOrderActivityIntent.value)
            else -> {}
        }
    }
}
