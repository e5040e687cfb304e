/*
 * Wires an order's cancel button: its visibility, a delayed reveal and its click action. The
 * button's visibility follows the view model's cancelButtonVisible LiveData. A background task on
 * stpExecutor loads the order, posts its phone and decides whether the button shows now or after a
 * timeout. A click sets the order's status to 15 through a DbCommitTask2 commit on the order's
 * statusv2 path.
 */
package com.torvirex.taximan.orderui

import android.os.SystemClock
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.torvirex.taximan.Application
import com.torvirex.taximan.BuildConfig
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask2
import java.util.concurrent.TimeUnit

class OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x4(private val viewModel: OrderAtAddressFragment.ViewModel,
                           private val fragment: OrderAtAddressFragment,
                           private val orderId : Long
) : Util.SimpleResultCallback<Button, Fragment> {
    override fun onFinished() {
    }

    override fun onResult(btnCancel: Button, f: Fragment) {
        btnCancel.bringToFront()
        // Clears this owner's earlier observers first, so repeated onResult calls do not stack
        // several observers on one button.
        viewModel.cancelButtonVisible.removeObservers(fragment.viewLifecycleOwner)
        // A null value hides the button, the same as false.
        viewModel.cancelButtonVisible.observe(fragment.viewLifecycleOwner, Observer { visible ->

            visible?.let {show ->
                if (show) {
                    btnCancel.visibility = View.VISIBLE
                } else {
                    btnCancel.visibility = View.GONE
                }
            } ?: run {
                btnCancel.visibility = View.GONE
            }
        })

        val app = Application.getInstance()
        // Runs off the main thread, which is why the results are sent with postValue instead of
        // setValue.
        app.stpExecutor.execute {
            val db = Application.getInstance().database
            val order =
                db.findOrInstantiate<Order>(Order::class.java, QueryCriteria().add("remote_id", orderId))
            try {
                // The phone is only posted when it is non-null, so a missing phone leaves the
                // previous value in place.
                order.getString("phone")?.let {
                    viewModel.phone.postValue(order.getString("phone"))
                }

                val timestamp = order.getLong("ts_local")
                // With a timeout of zero or below, or no positive ts_local, the button stays
                // hidden and no reveal is scheduled.
                if (BuildConfig.CANCEL_BUTTON_VISIBLE_TIMEOUT > 0 && timestamp != null && timestamp > 0) {

                    // ts_local must be on the SystemClock.elapsedRealtime clock in milliseconds
                    // for this difference to be meaningful.
                    val elapsed = SystemClock.elapsedRealtime() - timestamp
                    val remaining = (BuildConfig.CANCEL_BUTTON_VISIBLE_TIMEOUT - elapsed)

                    // Example: with a timeout of 60000, ts_local of 100000 and a current time of
                    // 130000, elapsed is 30000. The button is hidden now and shown 30000 ms later;
                    // if elapsed were 70000, it would show at once.
                    if (elapsed > BuildConfig.CANCEL_BUTTON_VISIBLE_TIMEOUT) {
                        viewModel.cancelButtonVisible.postValue(true)
                    } else {
                        viewModel.cancelButtonVisible.postValue(false)
                        if (remaining > 0) {
                            // Delayed reveal; posting from the executor thread is fine because
                            // postValue hands the update to the main thread.
                            Application.getInstance().stpExecutor.schedule(
                                {
                                    viewModel.cancelButtonVisible.postValue(true)
                                }, remaining, TimeUnit.MILLISECONDS
                            )
                        }
                    }

                } else {
                    viewModel.cancelButtonVisible.postValue(false)
                }

            } catch (e : Throwable) {
                // Any failure while reading the order is printed, and visibility keeps its last
                // posted value.
                e.printStackTrace()
            }

        }

        btnCancel.setOnClickListener {
            val app = Application.getInstance()
            app.stpExecutor.execute {
                val db = Application.getInstance().database
                // The order is looked up again at click time, not reused from the setup task.
                val order =
                    db.findOrInstantiate<Order>(Order::class.java, QueryCriteria().add("remote_id", orderId))
                try {
                    val task = DbCommitTask2(
                        fragment.activity,
                        "/order/$orderId/statusv2",
                        4, 16, object : DbCommitTask2.DesiredState() {
                            override fun tryAttain(): Boolean {
                                val task = getTask()
                                try {
                                    val order = task.ref(order) as Order
                                    val session = task.ref(Application.getInstance().session) as Session

                                    // The change is made on the copy returned by task.ref; true
                                    // reports success, false follows a missing attribute.
                                    order["status"] = 15


                                    return true
                                } catch (e: Model.NoSuchAttributeException) {
                                    e.printStackTrace()
                                }

                                return false
                            }
                        })


                    // Lookup and commit failures of the two caught types are printed and otherwise
                    // ignored.
                    task.tryCommit()
                } catch (e: Database.Exception) {
                    e.printStackTrace()
                } catch (e: Model.NoSuchAttributeException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
