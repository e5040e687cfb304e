/*
 * Gives a found button a click action that sets the order's status to 5 in the background. On
 * click, the app's stpExecutor looks up the Order by remote_id with findOrInstantiate. It then
 * builds a DbCommitTask2 for the order's statusv2 path, whose DesiredState makes the change, and
 * calls tryCommit. Any failure is printed and the click has no other effect.
 */
package com.torvirex.taximan.orderui

import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.Application
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask2

class OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x1(private val orderId : Long,
                           private val activity : FragmentActivity
) : Util.SimpleResultCallback<Button, Fragment> {
    override fun onFinished() {
    }

    override fun onResult(v: Button, f: Fragment) {

        // Only the listener is installed here; no database work happens until the click.
        v.setOnClickListener {
            val app = Application.getInstance()
            // Database access runs on the executor, keeping it off the main thread.
            app.stpExecutor.execute {
                val db = Application.getInstance().database
                try {
                    val order = db.findOrInstantiate<Order>(Order::class.java, QueryCriteria().add("remote_id", orderId))
                    val task = DbCommitTask2(activity, "/order/$orderId/statusv2", 2, 8, object : DbCommitTask2.DesiredState() {
                        override fun tryAttain(): Boolean {
                            val task = getTask()
                            try {
                                // The change is made on the copy returned by task.ref, not on the
                                // outer order. Returning true reports the state as attained; false
                                // is returned only after a missing attribute.
                                val order = task.ref(order) as Order
                                val session = task.ref(Application.getInstance().session) as Session

                                order["status"] = 5


                                return true
                            } catch (e: Model.NoSuchAttributeException) {
                                e.printStackTrace()
                            }

                            return false
                        }
                    })


                    // Any exception from lookup or commit is caught below and printed.
                    task.tryCommit()
                } catch (e : Database.Exception) {
                    e.printStackTrace()
                } catch (e : Model.NoSuchAttributeException) {
                    e.printStackTrace()
                } catch (e : java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        }
    }
}
