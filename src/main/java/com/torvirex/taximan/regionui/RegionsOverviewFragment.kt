/*
 * Shows a region list with a type filter spinner, a label for the current search method and a
 * title summarising counts. The list data comes from one of two live-data sources chosen by
 * settings.multimessageSyncFeatures: the shared Holder.regions or this fragment's view model
 * currentData. Each emission passes through obs1, which filters the "data" array with
 * vm.filterData and builds the title from "stats" for vm.selectedType. Choosing a spinner entry
 * sets selectedType and re-emits the chosen source so the list and title are recomputed. The
 * search-method label follows settings.searchMethod independently.
 */
package com.torvirex.taximan.regionui

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.Util
import com.torvirex.taximan.transientdata.Holder
import org.json.JSONArray
import org.json.JSONObject

class RegionsOverviewFragment : Fragment() {
    /**
     * Set only once the polled recyclerViewRegions view is found; null until then.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RegionsOverviewActivity.RecyclerAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_regions_overview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment rather than the activity, so selectedType and currentData belong
        // to this fragment's view model store.
        val vm = ViewModelProviders.of(
                this, ViewModelProvider.Factory.newFromActivity(requireActivity()) as androidx.lifecycle.ViewModelProvider.Factory
        ).get(RegionsOverviewActivity.ViewModel::class.java)

        // One vertical column.
        viewManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        // Seeded from whatever currentData already holds; a null value or a missing "data" key
        // throws and is replaced by an empty array, leaving the observer below to fill the list.
        viewAdapter = RegionsOverviewActivity.RecyclerAdapter(
                try {
                    vm.currentData.value!!.getJSONArray("data")
                } catch (t: Throwable) {
                    JSONArray()
                }
        )

        // The three lookups below go through Util.findViewByIdWithPolling, whose onResult receives
        // the found view; viewManager and viewAdapter are already assigned before any of these
        // callbacks can use them.
        activity?.let {
            val strDistrNearest = it.resources.getString(R.string.order_distr_nearest)
            val strDistrByRegion = it.resources.getString(R.string.order_distr_byregion)

            Util.findViewByIdWithPolling(
                    this,
                    R.id.txtSearchMethod,
                    object : Util.SimpleResultCallback<TextView, Fragment> {
                        override fun onResult(v: TextView, f: Fragment) {
                            Application.getInstance().settings.searchMethod.observe(
                                    viewLifecycleOwner, object : Observer<Int> {

                                override fun onChanged(t: Int?) {
                                    t?.let {
                                        // Values 1 and 2 both show the order_distr_nearest text, 3
                                        // shows order_distr_byregion, and any other value hides
                                        // the label; a null value changes nothing.
                                        when (t) {
                                            1 -> {
                                                v.setVisibility(View.VISIBLE)
                                                v.text = strDistrNearest
                                            }
                                            2 -> {
                                                v.setVisibility(View.VISIBLE)
                                                v.text = strDistrNearest
                                            }
                                            3 -> {
                                                v.setVisibility(View.VISIBLE)
                                                v.text = strDistrByRegion
                                            }
                                            else -> v.setVisibility(View.GONE)
                                        }
                                    }
                                }
                            })
                        }
                        override fun onFinished() {}
                    }
            )
            Util.findViewByIdWithPolling(
                    this,
                    R.id.recyclerViewRegions,
                    object : Util.SimpleResultCallback<View, Fragment> {
                        override fun onResult(v: View, f: Fragment) {
                            // The found view is cast to RecyclerView and kept on the fragment so
                            // the reference outlives this callback.
                            this@RegionsOverviewFragment.recyclerView = v as RecyclerView
                            this@RegionsOverviewFragment.recyclerView?.let { rv ->
                                rv.setLayoutManager(viewManager)
                                rv.setAdapter(viewAdapter)
                            }
                        }
                        override fun onFinished() {}
                    }
            )

            // Built once from the regions_overview_type_options array; the position mapping in
            // onItemSelected depends on that array's order.
            val a = ArrayAdapter.createFromResource(
                    it, R.array.regions_overview_type_options, R.layout.spinner_item
            )

            Util.findViewByIdWithPolling(this, R.id.spnrType,
                    object : Util.SimpleResultCallback<View, Fragment>, AdapterView.OnItemSelectedListener {
                        override fun onResult(v: View, f: Fragment) {
                            val spnrType = v as Spinner
                            a.setDropDownViewResource(R.layout.spinner_dropdown)
                            spnrType!!.setAdapter(a)

                            spnrType!!.setOnItemSelectedListener(this)
                        }
                        override fun onFinished() {}
                        override fun onNothingSelected(parent: AdapterView<*>?) {}

                        override fun onItemSelected(
                                parent: AdapterView<*>,
                                view: View?,
                                pos: Int,
                                id: Long
                        ) {
                            // Positions map to type codes out of order: position 0 selects type 1,
                            // 1 selects 2, and 2 selects 0; any other position keeps the current
                            // type but still triggers the re-emit. Assigning a LiveData its own
                            // value dispatches it again to active observers, and the flag picks
                            // the same source obs1 is registered on.
                            when (pos) {
                                0 -> vm.selectedType.value = 1
                                1 -> vm.selectedType.value = 2
                                2 -> vm.selectedType.value = 0
                                else -> {}
                            }
                            // Re-emit the current data so observers re-filter by the new type
                            if (Application.getInstance().settings.multimessageSyncFeatures) Holder.regions.value = Holder.regions.value
                            else vm.currentData.value = vm.currentData.value
                        }
                    }
            )
        }

        // txtTitle belongs to the activity's layout, so it is looked up there rather than in this
        // fragment's view.
        val txtTitle = requireActivity().findViewById<TextView>(R.id.txtTitle)

        // Rebuilds the list and the title from each emitted object, which is expected to hold a
        // "data" array and a "stats" object with "total" and "byStatus". A null emission or any
        // missing part throws and is only logged; if only "stats" is missing, the list is already
        // updated while the title keeps its old text.
        val obs1 = object : Observer<JSONObject> {
            override fun onChanged(t: JSONObject?) {
                try {
                    t!!.let {
                        // filterData receives the full array and its result replaces the adapter's
                        // set; the filtering rule itself lives in the view model.
                        viewAdapter.dataSet = vm.filterData(it.getJSONArray("data"))
                        viewAdapter.notifyDataSetChanged()
                        it.getJSONObject("stats").let { stats ->
                            val total = stats.getString("total")
                            // byStatus is keyed by the selected type as a string, e.g.
                            // selectedType 2 looks up "2"; without an entry for that type the
                            // title shows only the total.
                            if (stats.getJSONObject("byStatus").has("" + vm.selectedType.value)) {
                                val byStatus =
                                    stats.getJSONObject("byStatus").getJSONObject("" + vm.selectedType.value)

                                // Inside a type's entry, key "1" holds the free count and "2" the
                                // busy count, and an absent key shows 0. Example: total "12" with
                                // entry {"1":"5"} gives free 5 and busy 0.
                                val totalFree = if (byStatus.has("1")) byStatus.getString("1") else 0
                                val totalBusy = if (byStatus.has("2")) byStatus.getString("2") else 0
                                SpannableStringBuilder().apply {
                                    append("Общо: ")
                                    append(total.toString())
                                    append(", ")
                                    append("Свободни: ")
                                    // The count is padded with a space on each side so the
                                    // coloured background extends past the digits; both spans
                                    // cover the whole padded string.
                                    SpannableString(" " + totalFree + " ").let {
                                        it.setSpan(
                                            ForegroundColorSpan(requireActivity().resources.getColor(R.color.White)), 0,
                                            it.length,
                                            Spanned.SPAN_INTERMEDIATE
                                        )
                                        it.setSpan(
                                            BackgroundColorSpan(requireActivity().resources.getColor(R.color.PositiveBgDefault2)),
                                            0, it.length, Spanned.SPAN_INTERMEDIATE
                                        )
                                        append(it)
                                    }
                                    append(", ")
                                    append("Заети: ")
                                    // Styled the same way as the free count, but on the negative
                                    // background colour.
                                    SpannableString(" " + totalBusy + " ").let {
                                        it.setSpan(
                                            ForegroundColorSpan(requireActivity().resources.getColor(R.color.White)), 0,
                                            it.length,
                                            Spanned.SPAN_INTERMEDIATE
                                        )
                                        it.setSpan(
                                            BackgroundColorSpan(requireActivity().resources.getColor(R.color.NegativeBgDefault)),
                                            0, it.length, Spanned.SPAN_INTERMEDIATE
                                        )
                                        append(it)
                                    }
                                }.let { s -> txtTitle.text = s }
                            } else
                                txtTitle.text = "Общо: " + total
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }

        // The same flag as in the spinner listener picks the source, so the re-emit there reaches
        // this observer; registering on viewLifecycleOwner ends the observation when the
        // fragment's view is destroyed.
        if (Application.getInstance().settings.multimessageSyncFeatures)
            Holder.regions.observe(viewLifecycleOwner, obs1)
        else
            vm.currentData.observe(viewLifecycleOwner, obs1)
    }
}
