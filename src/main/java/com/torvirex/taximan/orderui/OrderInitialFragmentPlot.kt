/*
 * Shows the first screen for a newly offered order and keeps an activity-scoped ViewModel that
 * turns changes of the stored Order into a small set of UI states. When orderRemoteId gets a
 * non-null value, the ViewModel looks the Order up on the app executor and registers state queries
 * on it, and each matching query posts a State into transientState. The fragment observes
 * transientState and timerTickValue with its view lifecycle, and a local broadcast receiver passes
 * timer ticks to the ViewModel. When the state becomes NOT_INTERESTED, the ViewModel saves
 * timer_passed 2 on the order locally and hands the last known location to a DbCommitTask for the
 * order's statusv2 path.
 */
package com.torvirex.taximan.orderui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.LatLng
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.FusedLastLocHelper
import com.torvirex.taximan.lib.arch.lifecycle.MemoLiveData
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.viewmodel.AlwaysActiveLifecycleOwner
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.transport.dbsync.DbCommitTask

class OrderInitialFragmentPlot : androidx.fragment.app.Fragment() {
    companion object {
        /**
         * Canonical class name of this fragment, a nullable String as returned by
         * Class.canonicalName.
         */
        val TAG = OrderInitialFragmentPlot::class.java.canonicalName
    }

    /**
     * Assigned in onActivityCreated; it is lateinit, so onDestroyView checks isInitialized before
     * unregistering it.
     */
    private lateinit var tr: BroadcastReceiver
    /**
     * Bound to the application context when the fragment is constructed, so register and
     * unregister both go through the same manager instance.
     */
    private val lbm = LocalBroadcastManager.getInstance(Application.getInstance() as Context)

    /**
     * Obtained with the activity as owner, so its observers on AlwaysActiveLifecycleOwner can
     * outlive any one fragment view; onCleared is where the registered futures are cancelled.
     */
    class ViewModel : androidx.lifecycle.ViewModel(), ViewModelInitializable {
        // Only INITIAL, ERR and the states posted by the order queries are set in this class;
        // NOT_INTERESTED is not set here, but the observer in initialize reacts to it by starting
        // the location save.
        enum class State {
            INITIAL,
            INTERESTED,
            NOT_INTERESTED,
            CXLD_CLIENT,
            REJECTED,
            DELIVERED,
            NOT_MINE,
            OTHER,
            GOING,
            TIMEOUT,
            BACKEND_FAIL,
            ERR
        }


        // Futures returned by Order.onAttained for the current order. The list has its own lock
        // because it is filled on the executor thread while resetFutures can run on the main
        // thread.
        private val stateAttainedFutures = ArrayList<Model.AttainedFuture>()

        // Each non-null value re-registers every state query for the order with that remote id;
        // null is ignored.
        val orderRemoteId = MutableLiveData<Long>()
        // Wraps orderRemoteId and is reset in onCleared.
        val orderRemoteIdMemo = MemoLiveData<Long>(orderRemoteId)
        val startAddress = MutableLiveData<String>()
        val endAddress = MutableLiveData<String>()
        // Set with setValue on the main thread in initialize, and with postValue from executor
        // work and query callbacks.
        val transientState = MutableLiveData<State>()
        val timerTickValue2 = MutableLiveData<String>()
        // Observed by the fragment through TimerTickObserver.
        val timerTickValue = MutableLiveData<String>()

        // Sets INITIAL before attaching observers. Each call adds another set of observers, so it
        // should run once per ViewModel.
        override fun initialize(activity: Activity) {
            transientState.setValue(State.INITIAL)

            // AlwaysActiveLifecycleOwner keeps this observer active whatever the fragment or
            // activity lifecycle is.
            orderRemoteId.observe(AlwaysActiveLifecycleOwner, object : Observer<Long?> {
                override fun onChanged(t: Long?) {
                    if (t != null) {
                        // The futures of a previously shown order are cancelled and dropped before
                        // the new order's queries are added.
                        resetFutures()
                        val db :Database = Application.getInstance().database
                        Application.getInstance().executor.execute {
                            // The lookup runs off the main thread and yields the local Order whose
                            // remote_id equals the new id.
                            val order = db.find<Order>(Order::class.java, QueryCriteria().add("remote_id", t))

                            // Holding the lock while all nine queries are added keeps resetFutures
                            // from clearing the list partway through registration.
                            synchronized(stateAttainedFutures) {
                                stateAttainedFutures.add(order.onAttained(object : Model.CbStateQuery(){
                                    override fun isAttained(tgt: Model<*>): Boolean {
                                        return try {
                                            // Matches once status is set and confirmed is either
                                            // absent or non-zero.
                                            val status = tgt.getInteger("status") ?: return false; null == tgt.get("confirmed") || 0 != tgt.getInteger("confirmed")
                                        } catch (e: Model.NoSuchAttributeException) {
                                            e.printStackTrace()
                                            false
                                        }
                                    }
                                },
                                        object : Model.OnAttainedCallback {
                                            override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                            }
                                        }))
                                stateAttainedFutures.add(
                                        order.onAttained(
                                                object: Model.CbStateQuery() {
                                                    override fun isAttained(tgt: Model<*>): Boolean {
                                                        try {
                                                            // Matches an order that Application reports as not
                                                            // mine, unless its status is 3, 12, 7, 9, 10 or 15.
                                                            // For example, status 5 on another driver's order
                                                            // posts NOT_MINE.
                                                            tgt.getInteger("status") ?: return false; return !Application.getInstance().isMine(tgt as Order) && tgt.getInteger("status") !in listOf(3, 12, 7, 9, 10, 15); } catch (e: Model.NoSuchAttributeException) {
                                                            e.printStackTrace()
                                                            return false
                                                        }
                                                    }
                                                },
                                                object : Model.OnAttainedCallback {
                                                    override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                        transientState.postValue(State.NOT_MINE)
                                                    }
                                                }))

                                // Status 7 posts NOT_MINE whether or not the order is mine, which
                                // covers the value the previous query leaves out.
                                stateAttainedFutures.add(
                                        order.onAttained(
                                                Model.AttrStateQuery("status", 7),
                                                object : Model.OnAttainedCallback {
                                                    override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                        transientState.postValue(State.NOT_MINE)
                                                    }
                                                }))

                                stateAttainedFutures.add(
                                        order.onAttained(
                                                object : Model.CbStateQuery() {
                                                    override fun isAttained(tgt: Model<*>): Boolean {
                                                        return try {
                                                            // Only the exact value 1 matches; null or 0 do not.
                                                            tgt.getInteger("confclnt") == 1
                                                        } catch (e: Model.NoSuchAttributeException) {
                                                            e.printStackTrace()
                                                            false
                                                        }
                                                    }
                                                },
                                                object : Model.OnAttainedCallback {
                                                    override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                        transientState.postValue(State.INTERESTED)
                                                    }
                                                }))

                                stateAttainedFutures.add(
                                        order.onAttained(
                                                object : Model.CbStateQuery() {
                                                    override fun isAttained(tgt: Model<*>): Boolean {
                                                        try {
                                                            // Matches status 8 or 14, status 9 or 10, or any
                                                            // status of an own order other than 3, 12, 7 and 15.
                                                            val status = tgt.getInteger("status") ?: return false; return status == 8 || status == 14 || (Application.getInstance().isMine(tgt as Order) && status !in listOf(3, 12, 7, 15)) || status in listOf(9, 10);
                                                        } catch (e: Model.NoSuchAttributeException) {
                                                            e.printStackTrace()
                                                            return false
                                                        }
                                                    }
                                                },
                                                object : Model.OnAttainedCallback {
                                                    override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(
                                                            f: Model.StateQuery, p0: Model<*>) {
                                                        // Maps the matched status: 8 gives REJECTED, 14
                                                        // gives BACKEND_FAIL and 9 gives DELIVERED. Status
                                                        // 10, and every other status of an own order, falls
                                                        // to CXLD_CLIENT, so an own order at status 5 also
                                                        // gives CXLD_CLIENT.
                                                        transientState.postValue(when (p0.getInteger("status")) {
                                                            8 -> State.REJECTED
                                                            14 -> State.BACKEND_FAIL
                                                            9 -> State.DELIVERED
                                                            else -> State.CXLD_CLIENT
                                                        })
                                                    }
                                                })
                                        )

                                stateAttainedFutures.add(
                                        order.onAttained(
                                                object : Model.CbStateQuery() {
                                                    override fun isAttained(tgt: Model<*>): Boolean {
                                                        return try {
                                                            // Status 6 posts GOING, and status 3 does the same
                                                            // in a later query.
                                                            val status = tgt.getInteger("status") ?: return false; return status == 6;
                                                        } catch (e: Model.NoSuchAttributeException) {
                                                            e.printStackTrace()
                                                            false
                                                        }
                                                    }
                                                },
                                                object : Model.OnAttainedCallback {
                                                    override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                        transientState.postValue(State.GOING)
                                                    }
                                                }))

                                // AttrStateQuery compares one attribute with one value. Here
                                // timer_passed 4, and 3 further below, both post TIMEOUT; the 2
                                // written by the NOT_INTERESTED path matches neither query.
                                stateAttainedFutures.add(
                                        order.onAttained(Model.AttrStateQuery("timer_passed", 4),
                                                object : Model.OnAttainedCallback {
                                                    override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                        transientState.postValue(State.TIMEOUT)
                                                    }
                                                }))

                                stateAttainedFutures.add(order.onAttained(object : Model.CbStateQuery() {
                                    override fun isAttained(tgt: Model<*>): Boolean {
                                        return try {
                                            tgt.getInteger("status") ?: return false; return tgt.getInteger("status") == 3
                                        } catch (e: Model.NoSuchAttributeException) {
                                            e.printStackTrace()
                                            false
                                        }
                                    }
                                },
                                        object : Model.OnAttainedCallback {
                                            override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                transientState.postValue(State.GOING)
                                            }
                                        }))

                                stateAttainedFutures.add(order.onAttained(Model.AttrStateQuery("timer_passed", 3),
                                        object : Model.OnAttainedCallback {
                                            override fun interrupted(s: Model.StateQuery, m: Model<*>) {}; override fun attained(p1: Model.StateQuery, p0: Model<*>) {
                                                transientState.postValue(State.TIMEOUT)
                                            }
                                        }))
                            }
                        }
                    }
             }
        })

        // Unlike the other observers, this one is tied to the activity lifecycle. The activity
        // must be a BaseAppCompatActivity, or the cast throws ClassCastException.
        orderRemoteIdMemo.observe(activity as BaseAppCompatActivity, RemoteIdMemoObserver())

        transientState.observe(AlwaysActiveLifecycleOwner, object : Observer<State?> {
                override fun onChanged(t: State?) {
                    // Only NOT_INTERESTED starts work here; the fragment's TransientStateObserver
                    // sees every state separately.
                    if (t != null && t === State.NOT_INTERESTED) {
                        FusedLastLocHelper(Application.getInstance(), object: FusedLastLocHelper.LocationCallbacks() {
                            override fun onResult(vararg location: Location?) {

                                // The database lookup, save and commit below run on the executor,
                                // not on the location callback's thread.
                                Application.getInstance().executor.execute {
                                    val db = Application.getInstance().database
                                    var lati = ""
                                    var longi = ""
                                    // With no location, or a null first entry, lat and lng are
                                    // stored as empty strings instead of being skipped.
                                    if (location.size > 0 && location[0] != null) {
                                        lati = location[0]!!.latitude.toString() + ""
                                        longi = location[0]!!.longitude.toString() + ""
                                    }

                                    val ll = LatLng()
                                    // An unknown key is only logged, and the request still goes
                                    // out with whatever was set.
                                    try {
                                        ll["lat"] = lati
                                        ll["lng"] = longi
                                    } catch (e: Model.NoSuchAttributeException) {
                                        e.printStackTrace()
                                    }
                                    // Read on the executor thread; LiveData.getValue returns the
                                    // latest value that was set, which may be null.
                                    val orderId = orderRemoteId.value
                                    val order = db.find<Order>(Order::class.java, QueryCriteria().add("remote_id", orderId))
                                    if (order != null) {
                                        try {
                                            // The order is added to the transaction before it is
                                            // changed, so the save and the commit apply to it
                                            // together.
                                            val t = db.beginTransaction()
                                            t.add(order as Model<*>)

                                            // Marks the local order with timer_passed 2; this
                                            // value matches neither TIMEOUT query.
                                            order.set("timer_passed", 2)
                                            order.save()
                                            db.commit()
                                            // The local commit happens first. The DbCommitTask
                                            // then targets the order's statusv2 path with 2 and
                                            // the location, and reports back through
                                            // DbCommitResult holding this ViewModel.
                                            val tsk = DbCommitTask(Application.getInstance(),
                                                    "/order/$orderId/statusv2", 2,
                                                    DbCommitRunnable(order), DbCommitResult(this@ViewModel), ll)
                                            tsk.tryCommit()
                                        } catch (e: Model.NoSuchAttributeException) {
                                            e.printStackTrace()
                                            // Attribute errors are rethrown after logging; the
                                            // finally block still finalizes the transaction before
                                            // the exception leaves.
                                            throw e
                                        } catch (e: Database.Exception) {
                                            e.printStackTrace()

                                            // Database failures are not rethrown; the UI is moved
                                            // to ERR instead.
                                            transientState.postValue(State.ERR)
                                        } finally {
                                            // Runs after success and after either caught error, so
                                            // the transaction begun above is finalized in every
                                            // case.
                                            db.finalizeTransaction()
                                        }
                                    } else {
                                        db.finalizeTransaction()
                                    }
                                }
                            }
                        }
                        )

                    }
                }
            })
        }

        override fun onCleared() {
            super.onCleared()
            // Runs when the owning activity's ViewModelStore is cleared, cancelling the order
            // queries and resetting the memo.
            resetFutures()
            orderRemoteIdMemo.reset()
        }

        // Called when a new id arrives and from onCleared. It cancels each future with
        // interruption allowed, then empties the list so the next id starts from an empty set.
        fun resetFutures() {
            synchronized(stateAttainedFutures) {
                for (future in stateAttainedFutures) {
                    future.cancel(true)
                }
                stateAttainedFutures.clear()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_order_initial, container, false)


        return v
    }

    /**
     * The ViewModel is fetched with the activity as owner, so every fragment in that activity gets
     * the same instance, built by ViewModelProvider.Factory.newFromActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val vm = ViewModelProviders.of(requireActivity(), requireActivity().run {
            ViewModelProvider.Factory.newFromActivity(requireActivity())
        }).get(ViewModel::class.java)

        // A new receiver is registered each time this runs, paired with the unregister in
        // onDestroyView.
        tr = TimerTickReceiver(vm)
        lbm.registerReceiver(tr, IntentFilter("com.torvirex.taximan.intent.NewOrderTimerTick"))


        val fm = childFragmentManager

        // viewLifecycleOwner removes these observers when the view is destroyed, while the
        // ViewModel's own observers keep running.
        vm.timerTickValue.observe(viewLifecycleOwner, TimerTickObserver())
        vm.transientState.observe(viewLifecycleOwner, TransientStateObserver(fm, this, vm))
    }

    override fun onDestroyView() {
        // The isInitialized check covers a view destroyed before onActivityCreated assigned tr.
        if (::tr.isInitialized) lbm.unregisterReceiver(tr)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

}
