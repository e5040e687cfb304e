/*
 * Shows plotting orders as a single-column vertical list bound to a view model shared through the
 * hosting activity. onCreateView inflates the layout, then onActivityCreated fetches the
 * activity-scoped view model, builds the adapter from the data it currently holds, and observes
 * that data so each change replaces the adapter's whole dataset. Views are looked up through the
 * activity, so the inflated layout must already be attached when onActivityCreated runs.
 */
package com.torvirex.taximan.oldplot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.pojo.Order

/**
 * The overview of plotting.
 * It uses a [androidx.recyclerview.widget.RecyclerView] 'recyclerViewPlot'.
 * The recycler is filled with plotting orders, [Order]s.
 * Changes in the displayed orders (if any) are triggered
 * by changes of the 'currentData' array in the [PlotActivity.ViewModel].
 */
class OverviewFragment : Fragment(), AdapterView.OnItemSelectedListener {
    companion object {
        val TAG = OverviewFragment::class.java.simpleName
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: PlotActivity.RecyclerAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plot_overview, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping to the activity gives the same view model instance that OrderStatusInfoFragment
        // uses, so both fragments see one shared state.
        val vm = ViewModelProviders.of(
            requireActivity(),
            ViewModelProvider.Factory.newFromActivity(requireActivity())
        ).get(PlotActivity.ViewModel::class.java)

        // A span count of 1 makes the staggered grid behave as a plain vertical list.
        viewManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        // The data may still be null before its first update, so an empty array keeps the adapter
        // from ever holding null.
        val initialDataset = vm.currentData.value ?: emptyArray()
        viewAdapter = PlotActivity.RecyclerAdapter(initialDataset, requireActivity())
        recyclerView = requireActivity().findViewById<RecyclerView>(R.id.recyclerViewPlot).apply {
            layoutManager = viewManager
            adapter = viewAdapter
        }
        val txtTitle = requireActivity().findViewById<TextView>(R.id.txtTitle)

        // Bound to viewLifecycleOwner, so the observer stops when this view is destroyed;
        // notifyDataSetChanged rebinds every row because the whole array is swapped.
        vm.currentData.observe(viewLifecycleOwner, { dataset ->
            viewAdapter.apply {
                dataSet = dataset ?: emptyArray()
                notifyDataSetChanged()
            }
        })
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

}
