/*
 * Binds the detail views of one order to its view model once the callback hands over the details
 * container. The container, the price and distance fields and three receipt buttons are found in
 * the activity and observed through the fragment's view lifecycle owner, so each observer is
 * dropped with that view. Each text field keeps its own key listener in its tag and gets it back
 * or loses it as the view state enters or leaves edit mode. The receipt photo is a file named
 * after the order id, and its presence at bind time seeds the view model's image path.
 */
package com.torvirex.taximan.orderui

import android.content.Intent
import android.text.TextWatcher
import android.text.method.KeyListener
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.torvirex.taximan.ImageEditorActivity
import com.torvirex.taximan.OrderInTaxiActivity
import com.torvirex.taximan.R

import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * activity serves view lookups, the files directory and activity launches; orderUI supplies the
 * lifecycle owner and is passed to the picture request; orderId names the receipt file.
 */
class OrderDetailsFragmentOnActivityCreatedClosure1x6(val activity: FragmentActivity, val vm: OrderDetailsFragment.ViewModel, val orderUI: OrderDetailsFragment,
                                         val orderId: Long) : Util.SimpleResultCallback<View, Fragment> {
            /**
             * The Fragment parameter is never read, and the local f declared below shadows it and
             * names the receipt file.
             */
            override fun onResult(detailsContainer: View, f: Fragment) {

                // These are looked up in the whole activity, not in detailsContainer; a missing
                // view comes back null and its ?.let block below is skipped.
                val txtPrice = activity.findViewById<EditText>(R.id.txtPrice)
                val txtDistance = activity.findViewById<EditText>(R.id.txtDistance)
                val btnScanReceipt = activity.findViewById<Button>(R.id.btnScanReceipt)
                val btnViewReceipt = activity.findViewById<Button>(R.id.btnViewReceipt)
                val btnRemoveReceipt = activity.findViewById<Button>(R.id.btnRemoveReceipt)
                activity.findViewById<View>(R.id.lblDistance).let {

                    // The container shows only for true; false or a null value hides it with GONE,
                    // so it takes no layout space.
                    vm.isEditable.observe(orderUI.viewLifecycleOwner, object : Observer<Boolean> {
                        override fun onChanged(t: Boolean?) {
                            if (t != null) {
                                detailsContainer.visibility = if(t) View.VISIBLE else View.GONE
                            }else{
                                detailsContainer.visibility = View.GONE
                            }
                        }

                    })
                }
                txtPrice?.let {
                    // the original key listener is kept in the tag so edit mode can restore it
                    it.tag = it.keyListener
                    // Edit mode puts the saved listener back; any other state, or null, clears it
                    // and blocks typing. Going edit, view, edit restores the same listener each
                    // time, since this code sets the tag only once.
                    vm.viewState.observe(orderUI.viewLifecycleOwner, object : Observer<OrderDetailsFragment.ViewModel.ViewState> {
                        override fun onChanged(t: OrderDetailsFragment.ViewModel.ViewState?) {
                            if (t != null) {
                                if (t.isInEditMode()) {
                                    it.keyListener = it.tag as KeyListener?
                                } else {
                                    it.keyListener = null
                                }
                            } else {
                                it.keyListener = null
                            }
                        }
                    })
                    // This one watcher object is both attached to the field and handed to the
                    // price observer, so a change to it must reach both places.
                    val tw1: TextWatcher = OrderDetailsFragmentOnActivityCreatedOnResultTwClosure1x6x2x1(vm, it)
                    it.addTextChangedListener(tw1)
                    vm.price.observe(orderUI.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x6x2x2(vm, it, tw1))
                }
                txtDistance?.let {
                    // Saved before the observer is registered, since LiveData can call an active
                    // observer at once and null the listener before it is kept.
                    it.tag = it.keyListener
                    vm.viewState.observe(orderUI.viewLifecycleOwner, object : Observer<OrderDetailsFragment.ViewModel.ViewState> {
                        override fun onChanged(t: OrderDetailsFragment.ViewModel.ViewState?) {
                            if (t != null) {
                                if (t.isInEditMode()) {
                                    it.keyListener = it.tag as KeyListener?
                                } else {
                                    it.keyListener = null
                                }
                            } else {
                                it.keyListener = null
                            }
                        }
                    })
                    // The distance observer gets the holder, not the watcher, so it reads whatever
                    // the holder contains when it runs.
                    val tw1 = AtomicReference<TextWatcher?>()
                    tw1.set(OrderDetailsFragmentOnActivityCreatedOnResultTwClosure1x6x3x1(vm, it))
                    it.addTextChangedListener(tw1.get())
                    vm.distance.observe(orderUI.viewLifecycleOwner, OrderDetailsFragmentOnActivityCreatedOnResultClosure1x6x3x3(vm, it, tw1))

                }

                // The view and remove button bindings also sit inside this block, so they are set
                // up only when the scan button exists.
                btnScanReceipt?.let {
                    it.setOnClickListener { _ -> OrderInTaxiActivity.dispatchTakePictureIntent(orderId.toString(), orderUI) }

                    // Each of the three flags maps true to VISIBLE and false or null to GONE.
                    vm.scanReceiptBtnVisible.observe(orderUI.viewLifecycleOwner, object : Observer<Boolean> {
                        override fun onChanged(t: Boolean?) {
                            if (t != null) {
                                if (t)
                                    it.visibility = View.VISIBLE
                                else
                                    it.visibility = View.GONE
                            } else {
                                it.visibility = View.GONE
                            }
                        }
                    })
                    vm.viewReceiptBtnVisible.observe(orderUI.viewLifecycleOwner, object : Observer<Boolean> {
                        override fun onChanged(t: Boolean?) {
                            if (t != null) {
                                if (t)
                                    btnViewReceipt?.visibility = View.VISIBLE
                                else
                                    btnViewReceipt?.visibility = View.GONE
                            } else {
                                btnViewReceipt?.visibility = View.GONE
                            }
                        }
                    })
                    vm.removeReceiptBtnVisible.observe(orderUI.viewLifecycleOwner, object : Observer<Boolean> {
                        override fun onChanged(t: Boolean?) {
                            if (t != null) {
                                if (t)
                                    btnRemoveReceipt?.visibility = View.VISIBLE
                                else
                                    btnRemoveReceipt?.visibility = View.GONE
                            } else {
                                btnRemoveReceipt?.visibility = View.GONE
                            }
                        }
                    })
                }
                // For orderId 42 this is filesDir/images/42_receipt.jpg. It is checked once per
                // binding, and when absent the image path is left as it was.
                val f = File(activity.filesDir, "images/" + orderId + "_receipt.jpg")
                if (f.exists()) {
                    vm.receiptImagePath.value = f.absolutePath
                }
                btnViewReceipt?.let {
                    it.setOnClickListener {
                        val i = Intent(activity, ImageEditorActivity::class.java)
                        // The path fixed at bind time is sent under the extra key image, whether
                        // or not the file still exists at click time.
                        i.putExtra("image", f.absolutePath)
                        activity.startActivity(i)
                    }
                }
                btnRemoveReceipt?.let {
                    it.setOnClickListener { _ ->
                        val receipt = File(activity.filesDir, "images/" + orderId + "_receipt.jpg")
                        if (receipt.exists()) {
                            receipt.delete()
                        }
                        // Cleared even when no file existed, so every click leaves the view model
                        // with no receipt path.
                        vm.receiptImagePath.value = null
                    }
                }
            }

            /**
             * Nothing happens here; all setup is done in onResult.
             */
            override fun onFinished() {
            }

        }
