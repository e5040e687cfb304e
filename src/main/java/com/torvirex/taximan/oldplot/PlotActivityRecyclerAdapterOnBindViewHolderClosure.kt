/*
 * Click listener that writes the adapter position captured at bind time into the view model's
 * selectedIndex.
 */
package com.torvirex.taximan.oldplot

import android.view.View

class PlotActivityRecyclerAdapterOnBindViewHolderClosure(
    val pos: Int,
    val vm: PlotActivity.ViewModel
) : View.OnClickListener {
    override fun onClick(v: View?) {
        vm.selectedIndex.value = pos
    }
}
