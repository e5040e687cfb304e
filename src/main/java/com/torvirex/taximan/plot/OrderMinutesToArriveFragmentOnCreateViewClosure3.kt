/*
 * Gives a callback that, once handed a cancel button, sets that button to pop the fragment back
 * stack and switch the shared plot view model back to LIST.
 */
package com.torvirex.taximan.plot

import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torvirex.taximan.orderui.Util

internal class OrderMinutesToArriveFragmentOnCreateViewClosure3(private val fm: FragmentManager, private val vm: PlotActivity.ViewModel) : Util.SimpleResultCallback<Button, Fragment> {
    override fun onResult(btnCancel: Button, f: Fragment) {
        btnCancel.setOnClickListener {
            fm.popBackStack()
            vm.transientState.value = PlotActivity.ViewModel.State.LIST
        }
    }

    override fun onFinished() {}
}
