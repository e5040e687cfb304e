/*
 * Observes the dashboard's order view state and, for each emitted order with a remote id, copies
 * its id, addresses, price, payment status, phone and voucher flag into the two view models, then
 * rewires the end-course, set-price and receipt buttons for that order. The end-course click
 * checks the voucher requirements, parses price and distance, attaches the receipt photo as Base64
 * and hands the rest to a coroutine closure launched on the activity's lifecycle scope. The
 * set-price click commits the current price through a DbCommitTask2 on Application's stpExecutor
 * and republishes it only when the change is accepted. The receipt image path LiveData decides
 * which receipt controls are shown, and its observer is attached once per instance.
 */
package com.torvirex.taximan.orderui

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.ImageEditorActivity
import com.torvirex.taximan.OrderInTaxiActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Order
import com.torvirex.taximan.lib.db.Database
import com.torvirex.taximan.lib.db.EntitySchema
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.transport.dbsync.DbCommitTask2

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.launch

/**
 * Holds every view and view model the handler touches; viewModel and viewModelInTaxi share a type,
 * with price read and written through viewModel while payment status, receipt path, phone and
 * voucher go through viewModelInTaxi.
 */
class OrderInTaxiFragmentOnActivityCreatedClosure1x5(
    val viewModelDashboard: OrderInTaxiFragment.ViewModel,
    val activity: FragmentActivity,
    val btnSetPrice: Button,
    val txtPrice: TextView,
    val viewModel: OrderInTaxiActivity.ViewModel,
    val btnEndCourse: Button?,
    val viewModelInTaxi: OrderInTaxiActivity.ViewModel,
    val btnScanReceipt: Button?,
    val btnViewReceipt: View?,
    val btnRemoveReceipt: View?,
    val txtDistance: TextView?,
    val fragment: OrderInTaxiFragment,
    val imageAdditionalActionsContainer: View?
) : Observer<DashboardActivity.ViewState.OrderViewState> {
    /**
     * Click listeners are simply replaced on each emission, but LiveData observers would stack, so
     * this flag keeps the receipt path and voucher observers to a single registration.
     */
    private var viewObserversRegistered = false

    override fun onChanged(value: DashboardActivity.ViewState.OrderViewState?) {
        // A null emission leaves the views as they were, and an order without a remote_id is
        // skipped entirely by the let chain below.
        if (value == null) {
            return
        }
        value.order?.let { order ->
            val orderId = order.getLong("remote_id")
            Application.getInstance()

            orderId?.toLong()?.let { orderId ->
                val orderFromAddress = order.getString("from_address")
                val orderToAddress = order.getString("to_address")
                viewModelDashboard.orderId.setValue(orderId.toString())
                viewModelDashboard.fromAddress.value =
                    activity.resources.getString(R.string.from) + orderFromAddress
                viewModelDashboard.toAddress.value =
                    activity.resources.getString(R.string.to) + orderToAddress
                val hasVoucherFlag = order.getInteger("has_voucher")
                if (hasVoucherFlag != null && hasVoucherFlag > 0) { }
                // Held in an AtomicReference so the end-course listener captures a holder; it is
                // true only when has_voucher is exactly 1, so null or any other value counts as no
                // voucher.
                val hasVoucher = AtomicReference<Boolean?>(hasVoucherFlag == 1)
                if (orderFromAddress?.contains("ВАУЧЕР") == true) { }
                // Price decides whether the driver may still enter it: null or non-positive (e.g.
                // 0.0) shows the set-price button and makes the field editable, while a positive
                // value such as 12.5 hides the button and locks the field.
                val price = order.getFloat("price")
                if (price == null) {
                    btnSetPrice.setVisibility(View.VISIBLE)
                    txtPrice.setFocusableInTouchMode(true)
                } else if (price > 0) {
                    btnSetPrice.setVisibility(View.GONE)
                    txtPrice.setFocusableInTouchMode(false)
                } else {
                    btnSetPrice.setVisibility(View.VISIBLE)
                    txtPrice.setFocusableInTouchMode(true)
                }
                // Posted as a string such as "12.5" or as null; both click handlers read this
                // LiveData rather than the order, so a price typed by the driver takes precedence.
                viewModel.price.postValue(price?.toString())

                btnEndCourse?.let {
                    it.setOnClickListener {
                        // The zero defaults remain whenever parsing fails, and the holders give
                        // the launched closure shared mutable cells.
                        val priceVal = AtomicReference<Float?>(0f)
                        val distance = AtomicReference<Float?>(0f)
                        val additionalEntries = AtomicReference<LinkedHashMap<String, Any?>?>()
                        val price = viewModel.price.value
                        // The receipt photo is looked up by order id under filesDir/images, the
                        // same path used by the receipt display code further down.
                        val receiptFile = File(activity.filesDir, "images/${orderId}_receipt.jpg")
                        val receiptExists = receiptFile.exists()
                        try {
                            // Voucher orders need both a price and a receipt photo; each missing
                            // requirement shows a single-button dialog and returns before any
                            // parsing or launch happens.
                            if (hasVoucher.get() == true && price == null) {
                                val builder = AlertDialog.Builder(
                                    activity,
                                    R.style.ThemeOverlay_App_MaterialAlertDialog
                                )

                                builder.setMessage("Моля, въведете цена!")

                                builder.setPositiveButton("Затваряне") { dialog, which ->
                                    dialog.dismiss()
                                }

// Create and show the dialog
                                builder.show()
                                return@setOnClickListener
                            }
                            if(hasVoucher.get() == true && ! receiptExists) {
                                val builder = AlertDialog.Builder(
                                    activity,
                                    R.style.ThemeOverlay_App_MaterialAlertDialog
                                )

                                builder.setMessage("Моля, снимайте фискален бон!")

                                builder.setPositiveButton("Затваряне") { dialog, which ->
                                    dialog.dismiss()
                                }

// Create and show the dialog
                                builder.show()
                                return@setOnClickListener
                            }

                            // A null price parses as 0.0; a non-numeric string such as "abc"
                            // throws NumberFormatException, which is printed, leaving priceVal at
                            // 0.
                            priceVal.set((price ?: "0.0").toFloat())
                        } catch (ex: NumberFormatException) {
                            ex.printStackTrace()
                        }

                        try {
                            // Distance comes from the displayed text; an unparsable value leaves
                            // it at 0.
                            distance.set(txtDistance!!.text.toString().toFloat())
                        } catch (ex: NumberFormatException) {
                            ex.printStackTrace()
                        }

                        // Additional entries exist only when a receipt file exists, otherwise the
                        // reference stays null; the photo is decoded, re-encoded as JPEG at
                        // quality 100 and stored as a Base64 string under ReceiptImage.
                        if (receiptExists) {
                            val entries = linkedMapOf<String, Any?>()
                            additionalEntries.set(entries)
                            ByteArrayOutputStream().let { baos ->
                                BitmapFactory.decodeFile(receiptFile.absolutePath)
                                    .compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                val bytes = baos.toByteArray()
                                val imageString = Base64.encodeToString(bytes, Base64.DEFAULT)
                                entries["ReceiptImage"] = imageString
                            }
                        }

                        // The rest of the end-course work runs as a coroutine tied to the activity
                        // lifecycle, receiving the raw price string alongside the parsed price and
                        // distance holders.
                        activity.lifecycleScope.launch(
                            block = OrderInTaxiFragmentOnActivityCreatedOnChangedClosure1x5x1x1x1x2x3(
                                hasVoucher, fragment, price, orderId, activity, additionalEntries, priceVal, distance, viewModel
                            )
                        )
                    }
                }

                btnSetPrice?.let {
                    btnSetPrice.setOnClickListener {
                        // Captured at click time, so the value committed and the value reposted on
                        // acceptance are the same string.
                        val price = viewModel.price.value

                        // The database lookup and commit run on Application's stpExecutor instead
                        // of the main thread.
                        Application.getInstance().stpExecutor.execute {
                            val db = Application.getInstance().database
                            val query = QueryCriteria()
                                .add("remote_id", orderId)
                            // The local order matched by remote_id is handed with the captured
                            // price to the closure that builds the update.
                            val order = db.findOrInstantiate(Order::class.java, query) as Model<EntitySchema<*>>
                            try {
                                // Targets the order's update path; only onChangesAccepted
                                // republishes the price, and postValue is used because it may be
                                // called from any thread, while rejection and failure merely log.
                                val task = DbCommitTask2(
                                    activity, "/order/${orderId}/update",
                                    2,
                                    8,
                                    OrderInTaxiFragmentOnActivityCreatedOnChangedTskClosure1x5x1x1x1x3x1x1x1(order, price),
                                    mutableMapOf<String, Any>(),
                                    object : DbCommitTask2.Result() {
                                        override fun onChangesAccepted() {
                                            Log.d("OrderInTaxiFragment", "accepted")
                                            viewModel.price.postValue(price)
                                        }

                                        override fun onChangesRejected() {
                                            Log.d("OrderInTaxiFragment", "onChangesRejected")
                                        }

                                        override fun onFailure() {
                                            Log.d("OrderInTaxiFragment", "onFailure")
                                        }

                                        override fun onFinally() {
                                        }
                                    }
                                )
                                task.tryCommit()
                            } catch (ex: Database.Exception) {
                                ex.printStackTrace()
                            } catch (ex: Model.NoSuchAttributeException) {
                                ex.printStackTrace()
                            } catch (ex: Throwable) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
                val paymentStatus = order.getString("payment_status")
                // Payment status is set synchronously, whereas phone and voucher below are posted
                // and reach observers on a later main-thread pass.
                viewModelInTaxi.paymentStatus.setValue(paymentStatus)

                // Load stored receipt image if it exists
                val receiptFile = File(activity.filesDir, "images/${orderId}_receipt.jpg")
                if (receiptFile.exists()) {
                    viewModelInTaxi.receiptImagePath.setValue(receiptFile.absolutePath)
                } else {
                    viewModelInTaxi.receiptImagePath.setValue(null)
                }

                // Only requests camera permission; whatever follows the grant belongs to the
                // fragment's launcher callback.
                btnScanReceipt?.setOnClickListener {
                    // Request camera permission
                    fragment.requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }

                btnViewReceipt?.setOnClickListener {
                    // Open image using ImageEditorActivity
                    val intent = Intent(activity, ImageEditorActivity::class.java).apply {
                        putExtra("image", receiptFile.absolutePath)
                    }
                    activity.startActivity(intent)
                }

                btnRemoveReceipt?.apply {
                    setOnClickListener {
                        // Deleting the photo and clearing the path makes the observer below show
                        // the scan button again and hide the extra image actions.
                        if (receiptFile.exists()) {
                            receiptFile.delete()
                        }
                        viewModelInTaxi.receiptImagePath.setValue(null)
                    }
                }

                // Observe image path
                if (!viewObserversRegistered) {
                    viewObserversRegistered = true
                    // Bound to the activity lifecycle: a non-null path hides the scan button and
                    // shows the additional actions container, and null does the reverse.
                    viewModelInTaxi.receiptImagePath.observe(activity) { path ->
                        if (path != null) {
                            btnScanReceipt?.visibility = View.GONE
                            imageAdditionalActionsContainer?.visibility = View.VISIBLE
                        } else {
                            btnScanReceipt?.visibility = View.VISIBLE
                            imageAdditionalActionsContainer?.visibility = View.GONE
                        }
                    }
                    viewModelInTaxi.hasVoucher.observe(activity) {
                    }
                }

                // The phone is posted only when present, so an order without one keeps the
                // previously shown phone.
                order.getString("phone")?.let {
                    viewModelInTaxi.phone.postValue(order.getString("phone"))
                }

                // has_voucher is probed as a string for presence and then read as an integer; a
                // missing or non-1 value posts false, matching the hasVoucher reference computed
                // above.
                order.getString("has_voucher")?.let {
                    viewModelInTaxi.hasVoucher.postValue(order.getInteger("has_voucher")?.let { it == 1 } ?: false )
                } ?: run {
                    viewModelInTaxi.hasVoucher.postValue(false)
                }
            }
        }
    }
}
