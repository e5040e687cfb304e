/*
 * Shows a status screen that mirrors the plot view model's status message in a text view and
 * offers a next button that switches the shared state to LIST_NOBS. onCreateView only inflates the
 * layout. All the wiring happens in onActivityCreated, where the views are looked up through the
 * activity.
 */
package com.torvirex.taximan.plot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider

class OrderStatusInfoFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_plot_order_status_info, container, false)
        return v
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        // The view model is scoped to the activity, so this fragment shares one instance with the
        // activity and its other fragments.
        val vm = ViewModelProviders.of(activity, ViewModelProvider.Factory.newFromActivity(requireActivity()) as androidx.lifecycle.ViewModelProvider.Factory).get(PlotActivity.ViewModel::class.java)
        // Both views are found in the activity's hierarchy, not in this fragment's view; if either
        // id is missing, the non-null cast fails.
        val btnNext = requireActivity().findViewById<View>(R.id.btnNext) as Button
        val txtStatusInfo = requireActivity().findViewById<View>(R.id.txtStatusInfo) as TextView
        val ac = this.activity as BaseAppCompatActivity
        ac.supportActionBar?.setTitle(
            Application.getInstance().getResources()
                .getString(R.string.title_activity_plot)
        )
        // The observer is bound to the view lifecycle, so updates stop when the view is destroyed;
        // a null message clears the text.
        vm.statusMessage.observe(viewLifecycleOwner, Observer { t: String? -> txtStatusInfo.setText(t ?: "") })
        btnNext.setOnClickListener { vm.transientState.value = PlotActivity.ViewModel.State.LIST_NOBS }
    }
}
