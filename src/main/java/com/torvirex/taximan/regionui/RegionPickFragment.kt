/*
 * Shows a one-column list of regions as buttons and, when one is tapped, closes the picker and
 * queues an "UpdateDirection" request carrying that region's id. The list is filled once from the
 * shared Holder.regions live data: the first non-null value supplies its "data" array to the
 * adapter, after which the fragment stops listening. Each array entry is read as an object with
 * string "id" and "name" fields.
 */
package com.torvirex.taximan.regionui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.transientdata.Holder
import org.json.JSONArray
import org.json.JSONObject

class RegionPickFragment : Fragment() {
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_region_pick, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val act = activity
        if (act != null) {
            val vm = ViewModelProviders.of(
                act,
                com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(act) as ViewModelProvider.Factory
            ).get(RegionPickActivity.ViewModel::class.java)

            val rvRegionsPickList = act.findViewById<RecyclerView>(R.id.rvRegionsPickList)

            // Span count 1 with orientation value 1 (StaggeredGridLayoutManager.VERTICAL) gives a
            // single vertical column.
            viewManager = StaggeredGridLayoutManager(1, 1)
            // Starts with an empty array so the list shows nothing until region data arrives; act
            // is passed so item clicks can reach the activity's fragment manager.
            viewAdapter = RecyclerAdapter(JSONArray(), act)

            rvRegionsPickList.adapter = viewAdapter
            rvRegionsPickList.layoutManager = viewManager


            // The observation is tied to the view lifecycle, so it ends if the view is destroyed
            // before any data arrives.
            Holder.regions.observe(
                    viewLifecycleOwner,
                    object : Observer<JSONObject> {
                        override fun onChanged(t: JSONObject?) {
                            t?.let { it ->
                                it.getJSONArray("data")?.let { d ->
                                    viewAdapter.dataSet = d
                                    // The whole array is swapped at once, so a full rebind is
                                    // requested rather than per-item updates.
                                    viewAdapter.notifyDataSetChanged()
                                    // The region list is only needed once
                                    Holder.regions.removeObserver(this)
                                }
                            }
                        }
                    }
            )
        }
    }

    /**
     * Holds the region array and binds each entry to a button; the fragment replaces dataSet
     * wholesale and getItemCount follows its length.
     */
    class RecyclerAdapter(var dataSet: JSONArray, var ctx: FragmentActivity) :
            RecyclerView.Adapter<RegionsOverviewActivity.RecyclerAdapter.ViewHolder>() {

        val TAG = RecyclerAdapter::class.java.simpleName

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionsOverviewActivity.RecyclerAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.region_pick_item, parent, false)

            return RegionsOverviewActivity.RecyclerAdapter.ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RegionsOverviewActivity.RecyclerAdapter.ViewHolder, position: Int) {
            // The row's textView id refers to a Button, so it is looked up as one.
            val textView = holder.itemView.findViewById<Button>(R.id.textView)
            try {
                dataSet.getJSONObject(position).let { r ->
                    val rId = r.getString("id")
                    val rName = r.getString("name")

                    textView.text = rName
                    textView.setOnClickListener {
                        // Posting the back-stack pop defers it until this click callback has
                        // returned, so the request below is queued first and the picker closes
                        // afterwards.
                        Handler(Looper.getMainLooper()).post {
                            ctx.supportFragmentManager.popBackStack()
                        }
                        // The request carries two keys, MessageId and RegionId; rId is the string
                        // captured when this position was bound.
                        JSONObject().let { rq ->

                            rq.put("MessageId", "UpdateDirection")
                            rq.put("RegionId", rId)
                            Application.getInstance().enqueueAndResync(
                                    rq,
                                    20000L
                            ).subscribe(UpdateDirectionObserver(this))
                        }
                    }
                }
            } catch (t: Throwable) {
                // An entry that is not an object or lacks id or name is only logged, and that row
                // gets no new text or click listener.
                t.printStackTrace()
            }
        }

        override fun getItemCount(): Int { return dataSet.length() }
    }
}
