/*
 * Wires an order-details button to the view model through observers bound to the fragment's view
 * lifecycle. On click it picks a new view state from the current one. In edit mode it also reads
 * an optional receipt image on the main thread, then on the application's executor loads or
 * creates the Order whose remote_id matches and commits it through a DbCommitTask.
 */
package com.torvirex.taximan.orderui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.Application
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

class OrderDetailsFragmentOnActivityCreatedClosure1x7 internal constructor(private val vm: OrderDetailsFragment.ViewModel, private val fragment: OrderDetailsFragment, private val activity: FragmentActivity, private val orderId:Long) : Util.SimpleResultCallback<Button, Fragment> {
    override fun onResult(v: Button, f: Fragment) {
        vm.isEditable.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x7x1(v))
        v.setOnClickListener {
            vm.viewState.value?.also {
                if(it.isInEditMode()) {
                    // The reference carries the extra entries into the executor lambda; it stays
                    // null when no receipt file exists, so the task then gets null rather than an
                    // empty map.
                    val additionalEntries = AtomicReference<MutableMap<String, Any>?>()
                    // attach the stored receipt image, if there is one
                    val f = File(activity.getFilesDir(), "images/${orderId}_receipt.jpg")
                    if(f.exists()) {
                        additionalEntries.set(LinkedHashMap<String, Any>())
                        val baos = ByteArrayOutputStream()

                        // The image is decoded and re-encoded as JPEG at quality 100 before
                        // Base64, so the sent bytes are a fresh encoding, not the file's own
                        // bytes.
                        BitmapFactory.decodeFile(f.absolutePath).also { bitmap ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        }

                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).also {
                            additionalEntries.get()!!.put("ReceiptImage", it)
                        }
                    }

                    // Lookup and commit run off the main thread, which is why the catches below
                    // use postValue instead of setting the value.
                    Application.getInstance().stpExecutor.execute {
                        try {
                            Application.getInstance().database.findOrInstantiate<Order>(Order::class.java,
                                QueryCriteria()
                                    .add("remote_id", orderId)
                            ).also {
                                val rq = JSONObject()
                                rq.put("MessageId", "OrderExtended")
                                // For orderId 42 the task targets /order/42/statusv2; the closure
                                // gets the loaded Order and the view model.
                                val tsk = DbCommitTask(activity, "/order/$orderId/statusv2", 2, OrderDetailsFragmentOnActivityCreatedOnResultTskClosure1x7x2x1x1x1(it as Order, vm), additionalEntries.get(), rq)
                                tsk.tryCommit()
                            }



                        } catch (e: Database.Exception) {
                            e.printStackTrace();
                            vm.viewState.postValue(OrderDetailsFragment.ViewModel.ViewState(1u))
                        } catch (e: Model.NoSuchAttributeException) {
                            e.printStackTrace();
                            vm.viewState.postValue(OrderDetailsFragment.ViewModel.ViewState(1u))
                        }
                    }
                    // This is set right after scheduling, before the background work ends; a later
                    // failure replaces it with 1u.
                    vm.viewState.value = OrderDetailsFragment.ViewModel.ViewState(0u)
                }
                else {
                    vm.viewState.value = OrderDetailsFragment.ViewModel.ViewState(1u)
                }
            } ?: let {
                vm.viewState.value = OrderDetailsFragment.ViewModel.ViewState(0u)
            }

        }
        // State changes from the branches above are handled by this observer together with the
        // button and activity.
        vm.viewState.observe(fragment.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x7x3(v, activity));
    }

    override fun onFinished() {

    }
}
