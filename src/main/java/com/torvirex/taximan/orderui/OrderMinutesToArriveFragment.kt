/*
 * Shows the minutes-to-arrive choice for a new order. The fragment inflates its layout, and once
 * the activity exists it reads the order's remote id and countdown from the activity-scoped
 * OrderInitialFragmentPlot.ViewModel. Views are found asynchronously through
 * Util.findViewByIdWithPolling, and labels and click handlers are set only after all six buttons
 * resolve. Cancel sets the view model state to REJECTED and commits a status update through
 * DbCommitTask. Each minutes button uses MinutesToArriveOnClickListener, which builds a
 * DbCommitTask2 for the same status path on a background executor.
 */
package com.torvirex.taximan.orderui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.MinutesToArriveConfig
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask
import com.torvirex.taximan.transport.dbsync.DbCommitTask2

/**
 * Needs a host activity that can supply the shared view model, since all wiring happens in
 * onActivityCreated.
 */
class OrderMinutesToArriveFragment : androidx.fragment.app.Fragment() {
    companion object {
        val TAG = OrderMinutesToArriveFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v =
            inflater.inflate(R.layout.fragment_new_order_minutes_to_arrive, container, false)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nothing is wired when activity is null. The view model is scoped to the activity, so the
        // order id and timer come from whatever shares that activity.
        activity?.let { activity ->
            val vm = androidx.lifecycle.ViewModelProviders.of(
                activity,
                com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(activity)
            )
                .get(OrderInitialFragmentPlot.ViewModel::class.java)

            // Falls back to "0" when the view model has no remote id yet, so the cancel path below
            // is then built as "/order/0/statusv2".
            val orderId = vm.orderRemoteId.value?.toString() ?: "0"
            // Removes this order from the application's set of new plot orders. Nothing is removed
            // when either the set or the id is null.
            Application.getInstance().getLDNumNewPlotOrders().value?.let { set ->
                vm.orderRemoteId.value?.let { set.remove(it) }
            }
            // The address text views are filled by their callbacks once polling finds them; these
            // calls are not waited on.
            Util.findViewByIdWithPolling(
                this,
                R.id.txtStartAddress,
                TxtStartAddressCallback(vm)
            )
            Util.findViewByIdWithPolling(this, R.id.txtEndAddress, TxtEndAddressCallback(vm))

            // Each call returns a pending result rather than the view, because the view may not
            // exist yet when onActivityCreated runs.
            val fBtnConfirm1Min = Util.findViewByIdWithPolling<Button>(this, R.id.btnConfirm1Min)
            val fBtnConfirm4Min = Util.findViewByIdWithPolling<Button>(this, R.id.btnConfirm4Min)
            val fBtnConfirm7Min = Util.findViewByIdWithPolling<Button>(this, R.id.btnConfirm7Min)
            val fBtnConfirm10Min = Util.findViewByIdWithPolling<Button>(this, R.id.btnConfirm10Min)
            val fBtnConfirmGT10Min = Util.findViewByIdWithPolling<Button>(this, R.id.btnConfirmGT10Min)
            val fBtnCancel = Util.findViewByIdWithPolling<Button>(this, R.id.btnCancel)

            // The combined result lists the buttons in the order they were passed, so the indices
            // below must match this array. An exception from any lookup is rethrown inside the
            // callback.
            Util.FutureCombiner(
                *arrayOf(
                    fBtnConfirm1Min,
                    fBtnConfirm4Min,
                    fBtnConfirm7Min,
                    fBtnConfirm10Min,
                    fBtnConfirmGT10Min,
                    fBtnCancel
                )
            ).whenAllComplete { buttons, exception ->
                exception?.also { throw it }

                val btnConfirm1Min = buttons[0]
                val btnConfirm4Min = buttons[1]
                val btnConfirm7Min = buttons[2]
                val btnConfirm10Min = buttons[3]
                val btnConfirmGT10Min = buttons[4]
                val btnCancel = buttons[5]

                // Bound to viewLifecycleOwner, so label updates stop once the view is destroyed.
                // For example, a tick value of 12 shows the cancel text followed by " 12".
                vm.timerTickValue
                    .observe(viewLifecycleOwner, Observer { timerTickValue ->
                        btnCancel.text =
                            getString(R.string.cancel) + " $timerTickValue"
                    })

                // orderId was read once above, so a later change to the view model id does not
                // reach this handler.
                btnCancel.setOnClickListener {
                    // The state changes on the main thread before the commit task is created.
                    vm.transientState
                        .setValue(OrderInitialFragmentPlot.ViewModel.State.REJECTED)
                    // TODO: Put the Future in the highest scope possible
                    DbCommitTask(
                        activity, "/order/$orderId/statusv2",
                        2,
                        RejectTaskRunnable(orderId)
                    )
                        .tryCommit()
                }

                // When a configuration exists, its list of values replaces the fixed 1, 4, 7, 10
                // and 11 choices.
                val mac = MinutesToArriveConfig.getInstance()
                if (mac.hasMinutesToArrive()) {
                    val c = mac.getConfig()
                    // Buttons are filled from the config in order. With a config of [3, 6, 9], the
                    // first three buttons show 3, 6 and 9 followed by the short minute string and
                    // send "3", "6" and "9", and the last two are hidden.
                    val btns = arrayOf(
                        btnConfirm1Min,
                        btnConfirm4Min,
                        btnConfirm7Min,
                        btnConfirm10Min,
                        btnConfirmGT10Min
                    )
                    (0..c.size - 1).forEach { i ->
                        btns[i].text =
                            "${c[i]} ${getResources().getString(R.string.minute_short)}"
                        // The listener sends the configured value as a string, the same text that
                        // appears before the unit in the label.
                        btns[i].setOnClickListener(
                            MinutesToArriveOnClickListener(
                                "${c[i]}",
                                orderId, activity
                            )
                        )
                    }
                    // Hide the buttons that have no configured value
                    (c.size..btns.size - 1).forEach { i ->
                        btns[i].setVisibility(View.GONE)
                    }
                    // With exactly three configured values, two buttons are gone, and the cancel
                    // button's LinearLayout weight is set to 100. The cast requires its layout
                    // params to be LinearLayout.LayoutParams.
                    if (btns.size - c.size == 2) {
                        val layoutParams = btnCancel.getLayoutParams()
                        (layoutParams as LinearLayout.LayoutParams).weight = 100.0f
                    }
                }else {
                    // Without a config, the buttons keep the labels from the layout and send fixed
                    // values.
                    btnConfirm1Min.setOnClickListener(
                        MinutesToArriveOnClickListener(
                            "1",
                            orderId, activity
                        )
                    )
                    btnConfirm4Min.setOnClickListener(
                        MinutesToArriveOnClickListener(
                            "4",
                            orderId, activity
                        )
                    )
                    btnConfirm7Min.setOnClickListener(
                        MinutesToArriveOnClickListener(
                            "7",
                            orderId, activity
                        )
                    )
                    btnConfirm10Min.setOnClickListener(
                        MinutesToArriveOnClickListener(
                            "10",
                            orderId, activity
                        )
                    )
                    // The fifth button sends "11", one more than the fourth.
                    btnConfirmGT10Min.setOnClickListener(
                        MinutesToArriveOnClickListener(
                            "11",
                            orderId, activity
                        )
                    )
                }

            }
            // A second lookup of the cancel button uses a callback whose onResult and onFinished
            // bodies are empty, so it leaves the click handler set above unchanged.
            Util.findViewByIdWithPolling(
                this,
                R.id.btnCancel,
                object :
                    Util.SimpleResultCallback<Button, androidx.fragment.app.Fragment> {
                    private fun rejectOnClick(
                        vm: OrderInitialFragmentPlot.ViewModel,
                        activity: androidx.fragment.app.FragmentActivity,
                        orderId: String, it: View
                    ) {
                        vm.transientState
                            .setValue(OrderInitialFragmentPlot.ViewModel.State.REJECTED)
                        DbCommitTask(
                            activity, "/order/$orderId/statusv2",
                            2,
                            OnResultRejectTaskRunnable(orderId)
                        )
                            .tryCommit()
                    }


                    override fun onResult(btnCancel: Button, f: Fragment) {

                    }

                    override fun onFinished() {

                    }
                })

            // The btnConfirmGT10Min button is passed to ConfirmGT10MinCallback once polling finds
            // it.
            Util.findViewByIdWithPolling(
                this,
                R.id.btnConfirmGT10Min,
                ConfirmGT10MinCallback()
            )

        }
    }

    /**
     * Holds the value one button sends. onClick resolves the order id from the activity's view
     * model at click time, not from mOrderId.
     */
    class MinutesToArriveOnClickListener(
        val mMinutesToArrive: String,
        private val mOrderId: String,
        private val mActivity: androidx.fragment.app.FragmentActivity
    ) : View.OnClickListener {
        /**
         * Keeps the most recent commit task created by a click; it is assigned on the executor
         * thread.
         */
        private var mDbCommitTask: DbCommitTask2? = null
        /**
         * Posts the database work to the application's STP executor so it runs off the main
         * thread.
         */
        override fun onClick(v: View) {
            val vm = androidx.lifecycle.ViewModelProviders.of(
                mActivity,
                com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(mActivity)
            )
                .get(OrderInitialFragmentPlot.ViewModel::class.java)
            // Uses the same fallback as the fragment: "0" when the view model has no remote id.
            val orderId =   vm.orderRemoteId.value?.toString() ?: "0"
            // TODO: Put the Future statically
            Application.getInstance().getSTPExecutor()
                .execute(Runnable {

                    // Find or instantiate the Order model for this order and commit its status
                    val d = Application.getInstance().getDatabase()
                    try {
                        // findOrInstantiate gives the stored Order with this remote_id or a new
                        // instance, so the first click for an order still has a model to commit.
                        val order: Order = d.findOrInstantiate(
                            Order::class.java,
                            QueryCriteria().add("remote_id", orderId)
                        ) as Order
                        // TODO: Associate the DesiredState as a static private class
                        mDbCommitTask =
                            DbCommitTask2(
                                mActivity, "/order/$orderId/statusv2",
                                2,
                                8,
                                OnClickDesiredState(
                                    order,
                                    this
                                )
                            );
                        // The commit uses the same status path as a rejection. OnClickDesiredState
                        // receives the order and this listener.
                        mDbCommitTask!!.tryCommit()
                    } catch (e: Database.Exception) {
                        // Database and missing-attribute failures are only printed, so a failed
                        // click creates no commit and shows the user no error.
                        e.printStackTrace()
                    } catch (e: Model.NoSuchAttributeException) {
                        e.printStackTrace()
                    }
                })
        }

    }

}
