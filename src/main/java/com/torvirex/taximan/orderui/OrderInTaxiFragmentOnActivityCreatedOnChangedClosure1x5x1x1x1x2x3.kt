/*
 * Runs as a suspend function on a coroutine scope and finishes the course in two stages. The
 * dialog stage happens on the coroutine. The commit stage goes to the application's stpExecutor,
 * so invoke returns once the work is submitted and does not wait for the commit. Price and
 * distance are read from their AtomicReferences only when tryAttain runs, so values set after this
 * object was built are still used. Accepted changes clear the price and voucher flag in the shared
 * view model.
 */
package com.torvirex.taximan.orderui

import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.Application
import com.torvirex.taximan.OrderInTaxiActivity
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.EntitySchema
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask2
import kotlinx.coroutines.CoroutineScope
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Asks for confirmation of the entered price when an electronic voucher is used, then commits
 * the order's price, distance and final status in the background.
 */
internal class OrderInTaxiFragmentOnActivityCreatedOnChangedClosure1x5x1x1x1x2x3(
    private val electronicVoucher: AtomicReference<Boolean?>,
    private val fragment: OrderInTaxiFragment,
    private val priceString: String?,
    private val orderId: Long,
    private val thisRun: FragmentActivity,
    private val additionalEntries: AtomicReference<LinkedHashMap<String, Any?>?>,
    private val pw: AtomicReference<Float?>,
    private val dw: AtomicReference<Float?>,
    private val vm: OrderInTaxiActivity.ViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * Order matters here: if the user declines the dialog, the function returns before any
     * database work is queued.
     */
    override suspend fun invoke(scope: CoroutineScope) {

        if (electronicVoucher.get() == true){

            // A null price string is shown as 0.0.
            val confirmResult = fragment.showConfirmReceiptDialog(priceString ?: "0.0")

            if (!confirmResult) return

        }

        val stp = Application.getInstance().stpExecutor


        stp.execute {

            val db = Application.getInstance().database
            // The order is looked up by remote_id, and a new one is instantiated if none exists;
            // the cast lets it go through task.ref below.
            val ord = db.findOrInstantiate(Order::class.java, QueryCriteria().add("remote_id", orderId)) as Model<EntitySchema<*>>

            try {
                val dbCommitTask = DbCommitTask2(
                    thisRun,
                    "/order/${orderId}/statusv2",
                    2,
                    8,
                    object : DbCommitTask2.DesiredState(){

                        // Applies the changes to the task's reference to the order; it returns
                        // true once all three attributes are set and false if the model lacks one
                        // of them.
                        override fun tryAttain(): Boolean {
                            val task = getTask()
                            try {
                                val ord = task.ref(ord) as Order
                                val session = task.ref(Application.getInstance().session) as Session

                                // Values are read at attain time, and a null reference is written
                                // as null.
                                ord.set("price", pw.get())
                                ord.set("distance", dw.get())
                                ord.set("status", 6)

                                return true
                            }
                            catch (e: Model.NoSuchAttributeException) {
                                e.printStackTrace()
                            }
                            return false
                        }

                    },
                    additionalEntries.get(),
                    object : DbCommitTask2.Result() {

                        override fun onChangesAccepted() {
                            // postValue is used because this callback is not bound to the main
                            // thread.
                            vm.price.postValue(null)
                            vm.hasVoucher.postValue(false)
                        }

                        override fun onChangesRejected() {

                        }

                        override fun onFailure() {

                        }

                        override fun onFinally() {
                        }

                    }
                )

                // An exception while building or committing the task is only printed, and no
                // result callback runs for it.
                dbCommitTask.tryCommit()

            } catch (e: Model.NoSuchAttributeException) {
                e.printStackTrace()
            } catch (e: Database.Exception) {
                e.printStackTrace()
            }
            catch (e: Throwable){
                e.printStackTrace()
            }
        }
    }
}
