/*
 * Click listener that records its bound list position as the view model's selected index.
 */
package com.torvirex.taximan.plot

import android.view.View

internal class PlotActivityRecyclerAdapterOnBindViewHolderClosure(val pos: Int, private val vm: PlotActivity.ViewModel) : View.OnClickListener {
    override fun onClick(view: View?) {
        vm.selectedIndex.value = pos
    }
}
