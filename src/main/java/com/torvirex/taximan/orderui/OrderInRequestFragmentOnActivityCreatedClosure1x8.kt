/*
 * Observes order view states and binds one order to the in-request screen: it copies the order's
 * fields into the view model, restarts a per-second arrival countdown and a timer that hides the
 * cancel button, and wires the arrived, cancel and route buttons. All timers run on fragment.ex
 * and are kept in the shared OrderInRequestFragment.scheduledFutures list, and each new state
 * cancels the earlier ones first, so only the latest order drives them. The arrived and cancel
 * actions look up the local Order by remote_id on the application's executor and give
 * DbCommitTask2 a desired state that sets the order's status. States with no order or no remote_id
 * are ignored.
 */
package com.torvirex.taximan.orderui

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.torvirex.taximan.Application
import com.torvirex.taximan.BuildConfig
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.OrderInRequestActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.SettingsRegistry
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.EntitySchema
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask2

import java.util.concurrent.TimeUnit

class OrderInRequestFragmentOnActivityCreatedClosure1x8(
    private val viewModel: OrderInRequestActivity.ViewModel,
    private val fragment: OrderInRequestFragment,
    private val activity: FragmentActivity
) : Observer<DashboardActivity.ViewState.OrderViewState> {

    override fun onChanged(t: DashboardActivity.ViewState.OrderViewState?) {
        // A null state, a state without an order, or an order without remote_id leaves the view
        // model and the buttons as they were.
        if (t == null) return
        val order = t.order ?: return
        val orderId: Long? = order?.getLong("remote_id")
        Application.getInstance()
        if (orderId == null) return
        viewModel.orderId.value = orderId?.toString()
        viewModel.phone.value = order?.getString("phone")
        order.getInteger("seconds_arrive")
        val minutesToArrive = order.getInteger("minutes_arrive")
        val fromAddress = order.getString("from_address")
        // A missing ts_local becomes 0; the cancel-button branch below checks tsLocal > 0 and
        // hides the button in that case.
        val tsLocal: Long = order.getLong("ts_local") ?: 0
        viewModel.fromAddress.value = fromAddress
        val toAddress = order.getString("to_address")
        viewModel.toAddress.value = toAddress
        viewModel.minutesToArriveSelected.value = minutesToArrive
        // Elapsed time is measured on the elapsedRealtime clock, so ts_local must come from that
        // clock too. For example, with minutes_arrive 5 and ts_local 90 000 ms in the past, 300 -
        // 90 = 210 seconds remain.
        val tsMinDiff = SystemClock.elapsedRealtime() - tsLocal
        var secondsRemaining = minutesToArrive * 60 - tsMinDiff / 1000
        // Cancelling the earlier futures stops the countdown and hide timers from a previous
        // state, so two timers never post into the same LiveData; the executor is then purged.
        for (f in OrderInRequestFragment.scheduledFutures) f.cancel(true)
        OrderInRequestFragment.scheduledFutures.clear()
        fragment.ex.purge()
        // Counts down the seconds left until arrival, once per second
        val funRepost: () -> Unit = {
            viewModel.timeToArriveRemaining.postValue(secondsRemaining--)
        }
        // The first value is posted at once, so the label does not wait a second. Each call posts
        // the current value and then decrements it, so the example above shows 210, then 209 one
        // second later.
        funRepost()
        val future = fragment.ex.scheduleAtFixedRate(
            funRepost, 1,
            1,
            TimeUnit.SECONDS
        )
        OrderInRequestFragment.scheduledFutures.add(future)
        try {
            // The cancel button's visibility is only recomputed for status 3. getInteger can throw
            // NoSuchAttributeException, which the catch below only prints.
            if (order?.getInteger("status") == 3) {
                // The cancel button stays visible only for the configured time since ts_local
                if (BuildConfig.INRQ_CANCEL_BUTTON_VISIBLE_TIMEOUT > 0 && tsLocal > 0) {
                    val timeElapsed: Long = SystemClock.elapsedRealtime() - tsLocal
                    val cancelBtnVisibleTimeout =
                        SettingsRegistry.on(Application.getInstance()).inRqCancelBtnVisibleTimeout
                    val timeRemaining: Long = cancelBtnVisibleTimeout - timeElapsed
                    // With a 60 000 ms timeout and 20 000 ms elapsed, the button is shown and
                    // hidden again after 40 000 ms. When the elapsed time equals the timeout, it
                    // is shown but no hide timer is scheduled.
                    if (timeElapsed <= cancelBtnVisibleTimeout) {
                        viewModel.cancelButtonVisible.value = true
                        if (timeRemaining > 0) {
                            OrderInRequestFragment.scheduledFutures.add(
                                fragment.ex.schedule(
                                    { viewModel.cancelButtonVisible.postValue(false) },
                                    timeRemaining, TimeUnit.MILLISECONDS
                                )
                            )
                        }
                    } else
                        viewModel.cancelButtonVisible.value = false
                } else viewModel.cancelButtonVisible.value = false
            }
        } catch (e: Model.NoSuchAttributeException) {
            e.printStackTrace()
        }

        // The click hands the database work to the application's stpExecutor instead of doing it
        // in the click handler. Every error is caught and printed, so a failed lookup or commit
        // leaves no visible trace on the screen.
        activity.findViewById<Button>(R.id.btnArrived)?.setOnClickListener {
            Application.getInstance().stpExecutor.execute {
                fun onArrived() {
                    val database = Application.getInstance().database
                    try {
                        // Finds the local Order with this remote_id, or creates one, and passes it
                        // to the commit task as a reference.
                        val orderTask = database.findOrInstantiate(
                            Order::class.java,
                            QueryCriteria().add("remote_id", orderId)
                        ) as Model<out EntitySchema<*>>
                        // The commit targets the order's statusv2 path, with the numeric arguments
                        // 2 and 8 passed as they stand.
                        DbCommitTask2(
                            activity,
                            "/order/${orderId}/statusv2",
                            2,
                            8,
                            object : DbCommitTask2.DesiredState() {
                                // Returns true once status 4 is set on the order referenced
                                // through the commit task. Any throwable, including a failed cast,
                                // makes it return false.
                                override fun tryAttain(): Boolean {
                                    val commitTask = task
                                    try {
                                        val order = commitTask.ref(orderTask) as Order
                                        val session: Session =
                                            commitTask.ref(
                                                Application.getInstance()
                                                    .session
                                            ) as Session
                                        order.set("status", 4)
                                    } catch (t: Throwable) {
                                        t?.printStackTrace()
                                        return false
                                    }
                                    return true
                                }
                            }).tryCommit()
                    } catch (e: Database.Exception) {
                        e.printStackTrace()
                    } catch (e: Model.NoSuchAttributeException) {
                        e.printStackTrace()
                    } catch (t: Throwable) {
                        t?.printStackTrace()
                    }
                }

                onArrived()
            }
        }

        activity.findViewById<Button>(R.id.btnCancel)?.apply {
            this@apply.let { btnCancel ->
                viewModel.cancelButtonVisible.removeObservers(fragment.viewLifecycleOwner)
                viewModel.cancelButtonVisible.observe(fragment.viewLifecycleOwner) {
                    if (it == true) {
                        btnCancel.setVisibility(View.VISIBLE)
                    } else {
                        btnCancel.setVisibility(View.GONE)
                        // Hiding the button also dismisses an open cancel dialog and drops it, so
                        // the dialog cannot outlive the button.
                        viewModel.cancelDialog?.dismiss()
                        viewModel.cancelDialog = null
                    }
                }
                // Each click captures the orderId of the current state.
                btnCancel.setOnClickListener { showCancelDialog(viewModel, activity, orderId, it) }
            }
        }
        activity.findViewById<View>(R.id.btnRoute)?.setOnClickListener {
            // A missing pickup latitude or longitude falls back to 0 in the URL.
            val orderLat: Any = order?.getString("from_lat") ?: 0
            val orderLon: Any = order?.getString("from_lon") ?: 0
            val application = Application.getInstance()
            var driverLat: Double? = null
            var driverLon: Double? = null
            // Driver coordinates stay null when the application has no current location.
            application.getLocation()?.apply {
                driverLat = latitude;
                driverLon = longitude
            }
            // Opens a maps web URL with the driver's position as the start and the pickup point as
            // the destination, through whatever app handles ACTION_VIEW.
            val routeIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr=$driverLat,$driverLon&daddr=$orderLat,$orderLon")
            )
            activity.startActivity(routeIntent)
        }
    }

    /**
     * Creates the confirmation dialog and stores it in viewModel.cancelDialog, so the
     * cancelButtonVisible observer can dismiss it. Confirming runs the same lookup-and-commit flow
     * as the arrived button, but with status 9 and argument 16. Declining only dismisses the
     * dialog.
     */
    private fun showCancelDialog(
        viewModel: OrderInRequestActivity.ViewModel,
        activity: FragmentActivity,
        orderId: Long,
        view: View
    ) {
        viewModel.cancelDialog = OrderInRequestFragment.CancelButtonDialogFragment(object :
            OrderInRequestFragment.CancelButtonDialogFragment.Listener {
            override fun onDialogPositiveClick(dialog: DialogFragment) {
                Application.getInstance().getSTPExecutor().execute {
                    fun cancelOrder() {
                        val database = Application.getInstance().getDatabase()
                        // This lookup sits outside the try, so a Database.Exception thrown here is
                        // not caught by the handlers below.
                        val model = database.findOrInstantiate(
                            Order::class.java,
                            QueryCriteria().add("remote_id", orderId)
                        ) as Model<out EntitySchema<*>>
                        try {
                            DbCommitTask2(
                                activity,
                                "/order/${orderId}/statusv2",
                                2,
                                16,
                                object : DbCommitTask2.DesiredState() {
                                    override fun tryAttain(): Boolean {
                                        val commitTask = task
                                        try {
                                            val order = commitTask.ref(model) as Order
                                            val session: Session =
                                                commitTask.ref(
                                                    Application.getInstance()
                                                        .getSession()
                                                ) as Session
                                            // This is the only change the desired state makes;
                                            // returning false on any throwable reports that it was
                                            // not attained.
                                            order.set("status", 9)
                                        } catch (t: Throwable) {
                                            t?.printStackTrace()
                                            return false
                                        }
                                        return true
                                    }
                                }).tryCommit()
                        } catch (e1: Database.Exception) {
                            e1.printStackTrace()
                        } catch (e: Model.NoSuchAttributeException) {
                            e.printStackTrace()
                        }
                    }

                    cancelOrder()

                }
            }

            override fun onDialogNegativeClick(dialog: DialogFragment) {
                dialog.dismiss()
            }
        })
        // The dialog is shown under a fixed tag through the activity's support fragment manager.
        viewModel.cancelDialog.show(
            activity.getSupportFragmentManager(),
            "com.torvirex.taximan.newui.OrderInRequestFragment.CancelButtonDialogFragment"
        )
    }
}
