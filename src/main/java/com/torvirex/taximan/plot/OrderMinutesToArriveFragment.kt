/*
 * Shows the selected plot order's start and end addresses and a row of minutes-to-arrive buttons.
 * A tap on one of these buttons asks for confirmation, then commits status 3 and the arrival time
 * through a DbCommitTask. Every step reads and drives the PlotActivity.ViewModel, which is scoped
 * to the host activity. That view model supplies the current order, and its transientState and
 * statusMessage are set to move the activity between LIST and STATUSINFO. The options menu also
 * clears the order from the set of new plot orders and adds a route button that opens a maps URL.
 */
package com.torvirex.taximan.plot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.text.Html

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvirex.taximan.Application
import com.torvirex.taximan.MinutesToArriveConfig
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order as DbOrder
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider
import com.torvirex.taximan.orderui.Util
import com.torvirex.taximan.transport.dbsync.DbCommitTask

import java.util.HashSet

/**
 * Relies on onCreate enabling the options menu; onCreateView wires the buttons using the order
 * current at that moment.
 */
class OrderMinutesToArriveFragment : Fragment() {
    /**
     * Taken from the application context in the initializer, so it exists from construction,
     * before the fragment is attached.
     */
    private val lbm: LocalBroadcastManager

    init {
        lbm = LocalBroadcastManager.getInstance(Application.getInstance())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Drops items added earlier by the activity or other fragments, so only menu_new_order is
        // shown.
        menu.clear()
        menuInflater.inflate(R.menu.menu_new_order, menu)
        // Scoped to the activity, so this is the same instance the activity and sibling fragments
        // read and write.
        val vm = ViewModelProviders
            .of(requireActivity(),
                ViewModelProvider.Factory.newFromActivity(requireActivity() as Activity)
            )
            .get(PlotActivity.ViewModel::class.java)


        val selectedIndex = vm.selectedIndex.value
        val co = vm.currentOrder()

        // The order is now being viewed, so it no longer counts as new
        val searchedPlotOrderLds =
            Application.getInstance().ldNumNewPlotOrders.value
        // Skipped when the set is not loaded yet or the order has no remote id; removing an id
        // that is absent leaves the set unchanged.
        if (searchedPlotOrderLds != null && co.remoteId != null) {
            searchedPlotOrderLds.remove(co.remoteId)
            // The set is edited in place, then a clone is assigned back, so the holder receives a
            // new object that carries the removal.
            Application.getInstance().ldNumNewPlotOrders.value = searchedPlotOrderLds.clone() as HashSet<Long>
        }


        val btnRouteActionView = menu
            .findItem(R.id.menu_new_order_activity_btn_route)

        // The menu item gets a custom action view, so the click is handled by the button inside it
        // rather than by onOptionsItemSelected.
        btnRouteActionView.setActionView(R.layout.new_order_activity_btn_route)

        val routeButton = btnRouteActionView.actionView!!.findViewById<View>(R.id.btn_route) as Button
        val bundle = requireActivity().intent.extras

        // Reads the device location at click time, not at menu creation, while the destination
        // comes from the order captured when the menu was built.
        routeButton.setOnClickListener {
            val sLatitude = Application.getInstance()
                .location.latitude.toString()
            val sLongitude = Application.getInstance().location.longitude.toString()
            val eLatitude = co.startAddress.latitude
            val eLongitude = co.startAddress.longitude

            // Builds a directions query with saddr as the current position and daddr as the
            // order's start address, e.g. saddr=45.1,19.8&daddr=45.2,19.9.
            val uri = Uri.parse(
                "http://maps.google.com/maps?saddr=" + sLatitude + "," + sLongitude + "&daddr=" +
                        eLatitude + "," + eLongitude
            )
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        super.onCreateOptionsMenu(menu, menuInflater)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false when the fragment is detached, so the event falls through to other
        // handlers.
        val activity = activity ?: return false
        // The home (up) action does not pop the fragment; it only switches the shared view model
        // back to the list state and consumes the event.
        if (item.itemId == android.R.id.home) {
            val model = ViewModelProviders.of(
                activity,
                ViewModelProvider.Factory.newFromActivity(activity)
            ).get(
                PlotActivity.ViewModel::class.java
            )
            model.transientState.value = PlotActivity.ViewModel.State.LIST
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(
            R.layout.fragment_new_order_minutes_to_arrive_plot, container,
            false
        )


        // Same activity-scoped view model as in the menu; the order read here is captured by the
        // callbacks below.
        val vm = ViewModelProviders
            .of(requireActivity(),
                ViewModelProvider.Factory.newFromActivity(requireActivity() as Activity)
            )
            .get(PlotActivity.ViewModel::class.java)


        val selectedIndex = vm.selectedIndex.value
        val co = vm.currentOrder()

        val fm = requireActivity().supportFragmentManager

        Util.findViewByIdWithPolling(
            this, R.id.txtStartAddress,
            object : Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(
                    txtStartAddress: android.widget.TextView,
                    fragment: Fragment
                ) {
                    // Joins district name and start address text with a space and parses the
                    // result as HTML; a null startAddress concatenates as the text "null".
                    txtStartAddress.text = Html.fromHtml(
                        co.districtName
                                + " " + co.startAddress?.text
                    )
                }

                override fun onFinished() {}
            }
        )


        Util.findViewByIdWithPolling(
            this, R.id.txtEndAddress,
            object : Util.SimpleResultCallback<TextView, Fragment> {
                override fun onResult(txtEndAddress: TextView, f: Fragment) {
                    // A null endAddress leaves the field empty, because the safe call yields null
                    // text.
                    txtEndAddress.text = co.endAddress?.text
                }

                override fun onFinished() {}
            }
        )


        // The cancel button's behavior lives in the closure class, which receives the fragment
        // manager and view model to act on.
        Util.findViewByIdWithPolling(
            this, R.id.btnCancel,
            OrderMinutesToArriveFragmentOnCreateViewClosure3(fm, vm)
        )


        // These five buttons are looked up directly on the freshly inflated view, unlike the
        // address fields above.
        val btnConfirm1Min = v.findViewById<View>(R.id.btnConfirm1Min) as Button
        val btnConfirm4Min = v.findViewById<View>(R.id.btnConfirm4Min) as Button
        val btnConfirm7Min = v.findViewById<View>(R.id.btnConfirm7Min) as Button
        val btnConfirm10Min = v.findViewById<View>(R.id.btnConfirm10Min) as Button
        val btnConfirmGT10Min = v.findViewById<View>(R.id.btnConfirmGT10Min) as Button


        val mac = MinutesToArriveConfig.getInstance()
        val mFragActivity = requireActivity()



        // A configured list replaces both labels and values; otherwise the layout's own labels
        // stay and the values 1, 4, 7, 10 and 11 are sent.
        if (mac.hasMinutesToArrive()) {
            val config = mac.getConfig()
            // Only a list of exactly five entries is used; any other size leaves all five buttons
            // without listeners, so taps do nothing.
            if (config.size == 5) {
                btnConfirm1Min?.text = config[0].toString() + " " + mFragActivity.resources.getString(
                    R.string.minute_short
                )
                btnConfirm4Min?.text = config[1].toString() + " " + mFragActivity.resources.getString(
                    R.string.minute_short
                )
                btnConfirm7Min?.text = config[2].toString() + " " + mFragActivity.resources.getString(
                    R.string.minute_short
                )
                btnConfirm10Min?.text = config[3].toString() + " " + mFragActivity.resources.getString(
                    R.string.minute_short
                )
                // The last button is labeled with config[3] plus "+", while its listener sends
                // config[4]; with config [1,4,7,10,15] it reads "10+" plus the minute_short string
                // and commits "15".
                btnConfirmGT10Min?.text =
                    config[3].toString() + "+ " + mFragActivity.resources.getString(
                        R.string.minute_short
                    )

                btnConfirm1Min?.setOnClickListener(MinutesToArriveOnClickListener(config[0].toString() + "", mFragActivity))
                btnConfirm4Min?.setOnClickListener(MinutesToArriveOnClickListener(config[1].toString() + "", mFragActivity))
                btnConfirm7Min?.setOnClickListener(MinutesToArriveOnClickListener(config[2].toString() + "", mFragActivity))
                btnConfirm10Min?.setOnClickListener(MinutesToArriveOnClickListener(config[3].toString() + "", mFragActivity))
                btnConfirmGT10Min?.setOnClickListener(MinutesToArriveOnClickListener(config[4].toString() + "", mFragActivity))
            }
        } else {
            btnConfirm1Min?.setOnClickListener(MinutesToArriveOnClickListener("1", mFragActivity))
            btnConfirm4Min?.setOnClickListener(MinutesToArriveOnClickListener("4", mFragActivity))
            btnConfirm7Min?.setOnClickListener(MinutesToArriveOnClickListener("7", mFragActivity))
            btnConfirm10Min?.setOnClickListener(MinutesToArriveOnClickListener("10", mFragActivity))
            btnConfirmGT10Min?.setOnClickListener(MinutesToArriveOnClickListener("11", mFragActivity))
        }

        return v
    }

    fun onButtonPressed(uri: Uri) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    class ViewModel : androidx.lifecycle.ViewModel()

    /**
     * Inner class so it can reach the enclosing fragment's activity for the dialog;
     * mMinutesToArrive is the value committed as minutes_arrive.
     */
    inner class MinutesToArriveOnClickListener(val mMinutesToArrive: String, val tgtActivity: FragmentActivity) : View.OnClickListener {
        /**
         * Holds the latest commit task; each confirmed tap replaces it with a new one.
         */
        var mDbCommitTask: DbCommitTask? = null
        override fun onClick(v: View) {
            val vm = ViewModelProviders
                .of(tgtActivity,
                    ViewModelProvider.Factory.newFromActivity(tgtActivity)
                )
                .get(PlotActivity.ViewModel::class.java)


            val selectedIndex = vm.selectedIndex.value
            // The order is resolved again at click time, so a selection change after the view was
            // built is picked up here.
            val co = vm.currentOrder()

            val alert = AlertDialog.Builder(
                this@OrderMinutesToArriveFragment.activity!!,
                R.style.AlertDialogTheme
            )
            alert.setTitle(
                Application.getInstance().resources.getString(
                    R.string.confirm
                )
            )
            alert.setMessage(
                Application.getInstance().resources.getString(
                    R.string.confirm_order_acceptance
                )
            )
            // Back and outside taps cannot dismiss the dialog; only accept or cancel close it.
            alert.setCancelable(false)
            alert.setPositiveButton(
                Application.getInstance().resources.getString(
                    R.string.accept_order
                )
            ) { _, _ ->
                Application.getInstance().getSTPExecutor().execute {
                    val lDatabase = Application.getInstance().database
                    try {
                        // Loads the local order by remote_id, or creates an instance if none
                        // matches, so the commit always has a model to modify.
                        val order = lDatabase.findOrInstantiate(
                            DbOrder::class.java,
                            QueryCriteria().add("remote_id", co.remoteId)
                        ) as DbOrder
                        // Targets the order's statusv2 endpoint; the remote id is inserted into
                        // the path, e.g. /order/42/statusv2.
                        mDbCommitTask = DbCommitTask(tgtActivity, "/order/" +
                                co.remoteId +
                                "/statusv2",
                            2, object : DbCommitTask.Runnable() {
                                override fun run(): Boolean {
                                    val t = task
                                    // The order is registered with the task before it is changed,
                                    // so the field writes below belong to this commit.
                                    t.add(order)
                                    return try {
                                        // Returning false when any attribute is missing stops the
                                        // change from being reported as prepared.
                                        order["status"] = 3
                                        order["minutes_arrive"] = mMinutesToArrive
                                        order["ts"] = System.currentTimeMillis()
                                        val secArrive = com.torvirex.taximan.util.Util.parseIntOrDefault(mMinutesToArrive, 0)
                                        // Converts the chosen minutes to seconds; "7" is stored as
                                        // 420. A string that does not parse falls back to 0.
                                        order["seconds_arrive"] = secArrive * 60
                                        true
                                    } catch (e: Model.NoSuchAttributeException) {
                                        e.printStackTrace()
                                        false
                                    }
                                }
                            }, object : DbCommitTask.Result() {
                                // On acceptance the local data is resynced, this fragment is
                                // popped, the selection is cleared and the activity returns to the
                                // list.
                                override fun onChangesAccepted() {
                                    Log.d(TAG, "d1")
                                    Application.getInstance()
                                        .resync()
                                    val fm =
                                        tgtActivity.supportFragmentManager
                                    fm.popBackStack()

                                    // postValue is used because these callbacks may arrive off the
                                    // main thread; direct value assignment would require the main
                                    // thread.
                                    vm.selectedIndex.postValue(null)
                                    vm.transientState.postValue(
                                        PlotActivity.ViewModel.State
                                            .LIST
                                    )
                                }

                                override fun onChangesRejected() {
                                    Log.d(TAG, "d2")

                                    // Status 102 and 101 each post their own message and switch to
                                    // STATUSINFO; any other rejection status changes no UI state.
                                    if (status == 102) {
                                        vm.statusMessage.postValue(
                                            Application.getInstance()
                                                .resources.getString(
                                                R.string.plot_order_queue_full
                                            )
                                        )
                                        vm.transientState.postValue(
                                            PlotActivity.ViewModel
                                                .State.STATUSINFO
                                        )
                                    } else if (status == 101) {
                                        vm.statusMessage.postValue(
                                            Application.getInstance()
                                                .resources.getString(
                                                R.string.request_taken_by_other
                                            )
                                        )
                                        vm.transientState.postValue(
                                            PlotActivity.ViewModel
                                                .State.STATUSINFO
                                        )
                                    }
                                }

                                // A failure is only logged, so the user stays on this screen with
                                // no message.
                                override fun onFailure() {
                                    Log.d(TAG, "d3")
                                }

                                // Runs after each outcome, so an accepted change triggers resync
                                // both here and in onChangesAccepted.
                                override fun onFinally() {
                                    Application.getInstance().resync()
                                }
                            })
                        // The commit is started only after the task is fully built; exceptions
                        // thrown up to here are caught below.
                        mDbCommitTask!!.tryCommit()
                    } catch (e: Database.Exception) {
                        e.printStackTrace()
                        showFailure(vm, e)
                    } catch (e: Model.NoSuchAttributeException) {
                        e.printStackTrace()
                        showFailure(vm, e)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        showFailure(vm, e)
                    }
                }
            }

            alert.setNegativeButton(
                Application.getInstance().resources.getString(
                    R.string.cancel
                )
            ) { dialog, _ -> dialog.dismiss() }
            alert.show()
        }

        /**
         * Shows the exception's toString text as the status message and switches to the status
         * screen, from any thread.
         */
        private fun showFailure(vm: PlotActivity.ViewModel, e: Throwable) {
            vm.statusMessage.postValue(e.toString())
            vm.transientState.postValue(PlotActivity.ViewModel.State.STATUSINFO)
        }

    }

    companion object {
        /**
         * Log tag shared by the listener's debug messages.
         */
        val TAG: String = OrderMinutesToArriveFragment::class.java.simpleName
    }
}
