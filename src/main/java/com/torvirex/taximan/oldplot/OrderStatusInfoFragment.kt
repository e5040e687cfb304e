package com.torvirex.taximan.oldplot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider

/**
 * A fragment to display the status info of a plotting order.
 * It uses a [TextView] 'txtStatusInfo' and a [Button] 'btnNext'.
 * Changes in the displayed status text (if any) are triggered
 * by changes of the 'statusMessage' in the [PlotActivity.ViewModel].
 */
class OrderStatusInfoFragment : Fragment() {
    companion object {
        val TAG = OrderStatusInfoFragment::class.java.simpleName
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plot_order_status_info, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val vm = ViewModelProviders.of(
            requireActivity(),
            ViewModelProvider.Factory.newFromActivity(requireActivity())
        ).get(PlotActivity.ViewModel::class.java)

        val btnNext = requireActivity().findViewById<View>(R.id.btnNext) as Button
        val txtStatusInfo = requireActivity().findViewById<View>(R.id.txtStatusInfo) as TextView
        val ab: ActionBar? = (activity as BaseAppCompatActivity).supportActionBar
        ab?.title = Application.getInstance().resources.getString(R.string.title_activity_plot)

        // update the status text
        vm.statusMessage.observe(viewLifecycleOwner, { status ->
            txtStatusInfo.text = status ?: ""
        })

        // The click listener of btnNext will set: PlotActivity.ViewModel.State.OVERVIEW_NOBS
        btnNext.setOnClickListener {
            vm.transientState.value = PlotActivity.ViewModel.State.OVERVIEW_NOBS
        }
    }
}
