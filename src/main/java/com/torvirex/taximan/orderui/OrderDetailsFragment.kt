/*
 * Shows one order's details and lets a receipt photo be attached to it. onActivityCreated reads
 * the order row by remote id on app.stpExecutor and posts its fields into a ViewModel scoped to
 * the hosting activity. It hands view binding to Util.findViewByIdWithPolling, using closure
 * objects that hold that ViewModel. The ViewModel derives canEdit and the visibility of three
 * receipt buttons through MediatorLiveData from the edit-mode bit, isEditable and
 * receiptImagePath. A capture result moves the temporary image from OrderInTaxiActivity.ViewModel
 * into the per-order receipt file, re-encodes it, and publishes its path, which updates the
 * buttons.
 */
package com.torvirex.taximan.orderui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.OrderInTaxiActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import com.torvirex.taximan.string.StringMaps
import ext.ExtLib
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class OrderDetailsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is passed only for layout parameters; attaching is left to the fragment
        // manager.
        val v = inflater.inflate(R.layout.fragment_order_details, container, false)
        return v
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both ViewModels are fetched from the activity, so they are the same instances
        // onActivityCreated filled in; nothing runs if the fragment is detached.
        activity?.let { activity ->
            val viewModelInTaxi = ViewModelProviders.of(
                activity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(
                    activity
                )
            ).get(OrderInTaxiActivity.ViewModel::class.java)
            val viewModel =
                ViewModelProviders.of(
                    activity, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(
                        activity
                    )
                )
                    .get(OrderDetailsFragment.ViewModel::class.java)
            when (requestCode) {
                REQ_CAPTURE_RECEIPT_IMAGE -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // Expects tmpImagePath to hold the path the capture wrote to before the
                        // camera was launched.
                        val f = File(viewModelInTaxi.tmpImagePath.value)
                        // A missing argument falls back to 0; order 42 gives
                        // images/42_receipt.jpg, the same name the ViewModel's orderId observer
                        // looks for.
                        val fTgt =
                            File(activity.filesDir, "images/${arguments?.getLong(ARG_ORDER_ID) ?: 0L}_receipt.jpg")
                        f.renameTo(fTgt)
                        // The bitmap is encoded into memory first and then written over the same
                        // file, so the file ends up holding the re-encoded JPEG at quality 75
                        // instead of the raw capture.
                        val baos = ByteArrayOutputStream()
                        val bitmap = BitmapFactory.decodeFile(fTgt.absolutePath)
                        val bitmapGrayscale = ExtLib.toGrayscale(bitmap)
                        bitmapGrayscale.compress(Bitmap.CompressFormat.JPEG, 75, baos)
                        val bytes = baos.toByteArray()
                        try {
                            FileOutputStream(fTgt).use { fos ->
                                fos.write(bytes)
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                        // A non-null path hides the scan button and lets the view and remove
                        // buttons show, subject to isEditable and canEdit.
                        viewModel.receiptImagePath.value = fTgt.absolutePath
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val app = Application.getInstance()
        // 0 is used when the argument is absent, which matches no stored order id only if no row
        // has remote_id 0.
        val orderId = arguments?.getLong(ARG_ORDER_ID) ?: 0L
        activity?.let {
            val vm =
                ViewModelProviders.of(
                    it,
                    com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(it)
                ).get(
                    ViewModel::class.java
                )
            // The query runs on the executor, which is why every field is set with postValue
            // instead of setValue.
            app.stpExecutor.execute {
                app.database.find<Order>(
                    Order::class.java,
                    QueryCriteria().add("remote_id", orderId)
                )?.let { order ->
                    vm.orderId.postValue(order.getLong("remote_id"))
                    vm.fromAddress.postValue(order.getString("from_address"))
                    vm.addedOn.postValue(order.getString("added_on"))
                    vm.toAddress.postValue(order.getString("to_address"))
                    // Editing is offered only for orders whose has_voucher column equals 1.
                    vm.isEditable.postValue(order.getInteger("has_voucher") == 1)
                    vm.price.postValue(order.getFloat("price"))
                    vm.distance.postValue(order.getFloat("distance"))
                    try {
                        // Any failure in the status lookup skips statusDisp, leaving it unset; on
                        // success it reads like "42/" followed by the mapped status text.
                        val os = StringMaps.orderStatuses[order.getInteger("status")]
                        vm.statusDisp.postValue("${order.getLong("remote_id")}/$os")
                    } catch (e: Throwable) {
                        //no op
                    }
                }
            }
            // Each view is bound by a closure object that keeps the ViewModel and this fragment.
            Util.findViewByIdWithPolling(this, R.id.txtTime, OrderDetailsFragmentOnActivityCreatedClosure1x2(vm, this))
            Util.findViewByIdWithPolling(this, R.id.txtOrderNum, OrderDetailsFragmentOnActivityCreatedClosure1x3(vm, this))
            Util.findViewByIdWithPolling(
                this,
                R.id.txtFromAddress,
                OrderDetailsFragmentOnActivityCreatedClosure1x4(vm, this)
            )
            Util.findViewByIdWithPolling(this, R.id.txtToAddress, OrderDetailsFragmentOnActivityCreatedClosure1x5(vm, this))
            Util.findViewByIdWithPolling(
                this, R.id.detailsContainer,
                OrderDetailsFragmentOnActivityCreatedClosure1x6(it, vm, this, orderId)
            )
            Util.findViewByIdWithPolling(
                this, R.id.btnEdit, OrderDetailsFragmentOnActivityCreatedClosure1x7(vm, this, it, orderId)
            )
        }
    }

    class ViewModel : androidx.lifecycle.ViewModel(), ViewModelInitializable {
        var priceUserInitiated = false
        var distanceUserInitiated = false
        val orderId = MutableLiveData<Long>()
        val statusDisp = MutableLiveData<String>()
        val fromAddress = MutableLiveData<String>()
        val addedOn = MutableLiveData<String>()
        val toAddress = MutableLiveData<String>()
        val price = MutableLiveData<Float>()
        val distance = MutableLiveData<Float>()
        val isEditable = MutableLiveData<Boolean>()
        /**
         * Null until initialize runs, so canEdit and the buttons stay unset until then.
         */
        val viewState = MutableLiveData<ViewState>()
        /**
         * True only when the edit bit is set and isEditable is true; a null on either side counts
         * as false.
         */
        val canEdit: MediatorLiveData<Boolean> = MediatorLiveData()
        val scanReceiptBtnVisible: MediatorLiveData<Boolean> = MediatorLiveData()
        val viewReceiptBtnVisible: MediatorLiveData<Boolean> = MediatorLiveData()
        val removeReceiptBtnVisible: MediatorLiveData<Boolean> = MediatorLiveData()
        var receiptImagePath: MutableLiveData<String> = MutableLiveData()

        // Bit flags; bit 0 marks edit mode
        class ViewState(var vs: ULong) {
            fun setEditMode(m: Boolean) {
                // Only bit 0 changes: vs 0b110 becomes 0b111 with true and stays 0b110 with false.
                // This mutates in place, so observers of viewState hear nothing until
                // viewState.value is assigned again.
                vs = if (m) vs or 0x01u else vs and 0x01uL.inv()
            }

            fun isInEditMode(): Boolean {
                return (vs and 0x01u) == 0x01uL;
            }

        }

        init {
            // Each mediator listens to every input it reads and recomputes from the current values
            // of the others, so the result is right whichever input arrives first.
            canEdit.addSource(viewState, Observer {
                it?.let {
                    canEdit.value = it.isInEditMode() && (isEditable.value ?: false)
                }
            })
            canEdit.addSource(isEditable, Observer {
                it?.let {
                    canEdit.value = it && viewState.value?.isInEditMode() ?: false
                }
            })
            // When the order id arrives, an existing receipt file on disk restores
            // receiptImagePath, so a receipt captured earlier shows up again.
            orderId.observeForever {
                it?.let {
                    val fTgt = File(Application.getInstance().filesDir, "images/${it}_receipt.jpg")
                    if (fTgt.exists()) {
                        receiptImagePath.value = fTgt.absolutePath
                    }
                }
            }
            // The scan button shows only while there is no receipt path and canEdit is true.
            scanReceiptBtnVisible.addSource(receiptImagePath, Observer {
                it?.let {
                    scanReceiptBtnVisible.value = false
                } ?: run {
                    scanReceiptBtnVisible.value = canEdit.value ?: false
                }
            })
            scanReceiptBtnVisible.addSource(canEdit, Observer {
                it?.let {
                    scanReceiptBtnVisible.value = it && receiptImagePath.value == null
                } ?: run {
                    scanReceiptBtnVisible.value = false
                }
            })
            // Keyed on isEditable rather than canEdit, so a receipt can be viewed outside edit
            // mode.
            viewReceiptBtnVisible.addSource(receiptImagePath, Observer {
                it?.let {
                    viewReceiptBtnVisible.value = isEditable.value ?: false
                } ?: run {
                    viewReceiptBtnVisible.value = false
                }
            })
            viewReceiptBtnVisible.addSource(isEditable, Observer {
                it?.let {
                    viewReceiptBtnVisible.value = it && receiptImagePath.value != null
                } ?: run {
                    viewReceiptBtnVisible.value = false
                }
            })
            // Removing requires both a receipt path and edit mode.
            removeReceiptBtnVisible.addSource(receiptImagePath, Observer {
                it?.let {
                    removeReceiptBtnVisible.value = canEdit.value ?: false
                } ?: run {
                    removeReceiptBtnVisible.value = false
                }
            })
            removeReceiptBtnVisible.addSource(canEdit, Observer {
                it?.let {
                    removeReceiptBtnVisible.value = it && receiptImagePath.value != null
                } ?: run {
                    removeReceiptBtnVisible.value = false
                }
            })
        }

        override fun initialize(activity: Activity) {
            // Starts with every bit clear, so the screen opens out of edit mode and canEdit is
            // false.
            viewState.value = OrderDetailsFragment.ViewModel.ViewState(0u)
        }
    }


    companion object {
        /**
         * Bundle key under which the order's remote id is passed as a Long.
         */
        @JvmField
        internal val ARG_ORDER_ID = "order_id"

        /**
         * Request code that onActivityResult matches for the receipt capture.
         */
        @JvmField
        internal val REQ_CAPTURE_RECEIPT_IMAGE = 1001

    }

}
