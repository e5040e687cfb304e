/*
 * Shows the plot's orders in a single-column vertical list and clears their "new order" markers as
 * the user scrolls past them. After the activity is created, init fetches the activity-scoped
 * PlotActivity.ViewModel, builds the adapter from its current data and keeps the adapter in step
 * by observing that data. The RecyclerView is found through Util.findViewByIdWithPolling. Its
 * scroll listener trims the application-wide set in ldNumNewPlotOrders each time scrolling stops,
 * then redraws the list.
 */
package com.torvirex.taximan.plot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.OrderInitialFragmentPlot
import com.torvirex.taximan.orderui.Util

class ListFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Created in init from the view model's current data; because it is lateinit, reading it
     * before onActivityCreated throws.
     */
    lateinit var viewAdapter: PlotActivity.RecyclerAdapter
    /**
     * Stays null until the polled view lookup succeeds and onResult assigns it.
     */
    private var recyclerView: RecyclerView? = null

    override fun setUserVisibleHint(isVisibleToUser: kotlin.Boolean) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_plot_overview,
            container,
            false
        )
    }

    /**
     * Does nothing when the fragment has no activity. Both view models are scoped to the activity,
     * so other fragments of the same activity share the same instances.
     */
    private fun init() {
        activity?.let {

            val model = ViewModelProviders.of(
                it,
                ViewModelProvider.Factory.newFromActivity(it)
            )
                .get(PlotActivity.ViewModel::class.java)
            val pViewModel = ViewModelProviders.of(
                it,
                ViewModelProvider.Factory.newFromActivity(it)
            )
                .get(OrderInitialFragmentPlot.ViewModel::class.java)


            viewManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            // A null value becomes an empty array, so the list starts out empty.
            viewAdapter = PlotActivity.RecyclerAdapter(model.currentData.value ?: arrayOf(), it)


            // Uses the activity as lifecycle owner, so updates keep arriving for as long as the
            // activity lives, not just this fragment.
            model.currentData.observe(it, Observer {
                this.viewAdapter.setDataSet(it ?: arrayOf())
                this.viewAdapter.notifyDataSetChanged()
            })


            // The RecyclerView is wired up in onResult once the lookup finds it, not here.
            Util.findViewByIdWithPolling(
                this,
                R.id.recyclerViewPlot,
                object : Util.SimpleResultCallback<View, Fragment> {
                    override fun onResult(result: View, from: Fragment) {
                        with(result as RecyclerView) {
                            this.layoutManager = this@ListFragment.viewManager
                            adapter = this@ListFragment.viewAdapter
                            addOnScrollListener(object :
                                RecyclerView.OnScrollListener() {
                                override fun onScrollStateChanged(
                                    recyclerView: RecyclerView,
                                    newState: Int
                                ) {
                                    super.onScrollStateChanged(recyclerView, newState)



                                    // Markers are updated only when scrolling settles, not on
                                    // every scroll step.
                                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                        // canScrollVertically(1) returning false means the bottom
                                        // of the list is reached, so every order counts as seen
                                        // and the set is replaced by an empty one.
                                        if (!recyclerView.canScrollVertically(1)) {
                                            Application.getInstance().ldNumNewPlotOrders.value =
                                                HashSet()
                                            this@ListFragment.viewAdapter.notifyDataSetChanged()
                                        } else {
                                            // orders that are completely visible are no longer new
                                            val linearManager : StaggeredGridLayoutManager = this@with.layoutManager as StaggeredGridLayoutManager
                                            // One slot per span, pre-filled with -1 so that a span
                                            // with no fully visible item is skipped below; with
                                            // spanCount 1 the array has a single entry.
                                            val firstCompletelyVisibleItemPositions = IntArray(linearManager.spanCount){-1}
                                            linearManager.findFirstCompletelyVisibleItemPositions(firstCompletelyVisibleItemPositions)

                                            val newOrders = Application.getInstance().ldNumNewPlotOrders.value

                                            // Only the first fully visible position of each span
                                            // is cleared; for example, if items 3 to 6 are fully
                                            // visible, only item 3's remoteId leaves the set.
                                            for (i in firstCompletelyVisibleItemPositions) {
                                                if (i != -1) {
                                                    model.currentData.value?.let {
                                                        if (newOrders != null) {
                                                            try{
                                                                // The adapter position is used as an index into the
                                                                // view model's array, which matches only while the
                                                                // adapter shows that same array.
                                                                newOrders.remove(it[i].remoteId)
                                                            }catch (e: NullPointerException){}
                                                        }
                                                    }
                                                }
                                            }
                                            // Assigning a new set object, instead of only changing
                                            // the old one, makes LiveData notify its observers.
                                            Application.getInstance() .ldNumNewPlotOrders.value   =
                                                LinkedHashSet(newOrders) ;
                                            this@ListFragment.viewAdapter.notifyDataSetChanged()

                                        }

                                    }

                                }

                            })

                            this@ListFragment.recyclerView = this
                        }
                    }

                    override fun onFinished() {

                    }

                }
            )


        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        pos: kotlin.Int,
        id: kotlin.Long
    ) {



    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // another interface callback
    }

    override fun onResume() {

        super.onResume()

    }


}
