/*
 * Shows an order that is in progress and keeps its price, payment and receipt state in view models
 * scoped to the host activity, so the fragment and the activity work on the same instances. When
 * the activity is created, the fragment hides the soft keyboard, looks up its views and hands them
 * to closure objects that react to price edits and to the dashboard's view state. A camera result
 * moves the captured image to a per-order receipt file, rewrites it as a grayscale JPEG and
 * publishes its path. The permission launcher starts the picture intent once camera access is
 * granted. onPause resets the keyboard mode that onActivityCreated changed.
 */
package com.torvirex.taximan.orderui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.OrderInRequestActivity
import com.torvirex.taximan.OrderInTaxiActivity
import com.torvirex.taximan.R
import ext.ExtLib
import ext.await
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class OrderInTaxiFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {



        return inflater.inflate(R.layout.fragment_order_in_taxi, container)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * View models come from the activity with the app's factory, so these are the activity's own
     * instances; only request code 1001 combined with RESULT_OK is processed, and any other result
     * is ignored.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val a = activity
        if (a != null){

            val vm = ViewModelProviders.of(a, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(a))[OrderInTaxiActivity.ViewModel::class.java]

            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {


                // vm.tmpImagePath must already hold the capture path when this result arrives,
                // because File is built from its value.
                val tmpImageFile = File(vm.tmpImagePath.value)


                val taxiVm = ViewModelProviders.of(a, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(a))[DashboardActivity.ViewModel::class.java]
                // With no view state or no order, nothing else happens here: the image stays at
                // its temporary path and receiptImagePath keeps its old value.
                val order = taxiVm.viewState?.value?.order

                if (order != null){

                    val order_remote_id = order.getLong("remote_id")


                    // The receipt name comes from the remote id, for example remote_id 42 gives
                    // filesDir/images/42_receipt.jpg.
                    val receiptImageFile = File(a.filesDir, "images/" + order_remote_id.toString() + "_receipt.jpg")

                    tmpImageFile.renameTo(receiptImageFile)

                    // The grayscale JPEG at quality 75 is built fully in memory before the file is
                    // opened, because the output file is the same one that was just decoded.
                    val stream = ByteArrayOutputStream()
                    val bitmap = BitmapFactory.decodeFile(receiptImageFile.absolutePath)

                    val bitmap2 = ExtLib.toGrayscale(bitmap)


                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 75, stream)
                    val byteArray = stream.toByteArray()
                    // Write errors are only printed, and the path below is still published.
                    try {
                        val fos = FileOutputStream(receiptImageFile)
                        fos.use { it.write(byteArray) }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }




                    // Setting the value notifies observers that a receipt image now exists at this
                    // path.
                    vm.receiptImagePath.value = receiptImageFile.absolutePath

                }



            }


        }







    }

    /**
     * Undoes the SOFT_INPUT_STATE_ALWAYS_HIDDEN set in onActivityCreated, so other screens of the
     * activity get the default keyboard behaviour.
     */
    override fun onPause() {
        super.onPause()

        val a = activity
        if (a != null){
            a.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
            );
        }


    }

    /**
     * Suspends until the dialog built here is answered, showing the entered price in its message,
     * and returns the Boolean that ext.await gives for the two button labels; the commit closure
     * stops when this is false.
     */
    suspend fun showConfirmReceiptDialog(price: String): Boolean{

        val alertDialog = AlertDialog.Builder(requireActivity(), R.style.ThemeOverlay_App_MaterialAlertDialog)
            .setTitle("Потвърдете цена")
            .setMessage("Въведохте: " + price + " лв.")
            .create()

        val result = alertDialog.await(
            "ПРОДЪЛЖАВАМ",
                "РЕДАКЦИЯ"
        )

        return result

    }

    /**
     * vm and vmThis ask the same activity for the same class, so they are one instance; vmSelf is
     * this fragment's own ViewModel subclass, and dashboardVM supplies the order.
     */
    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val a = activity

        if (a != null){
            a.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )


            val vm = ViewModelProviders.of(a, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(a))[OrderInTaxiActivity.ViewModel::class.java]
            val vmSelf = ViewModelProviders.of(a, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(a))[ViewModel::class.java]
            val vmThis = ViewModelProviders.of(a, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(a))[OrderInTaxiActivity.ViewModel::class.java]
            val dashboardVM =ViewModelProviders.of(a, com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(a))[DashboardActivity.ViewModel::class.java]


            val lblOrderNumber = Util.findViewByIdWithPolling<TextView>(this, R.id.lblOrderNumber).get()
            val txtFromAddress = Util.findViewByIdWithPolling<TextView>(this, R.id.txtFromAddress).get()
            val txtToAddress = Util.findViewByIdWithPolling<TextView>(this, R.id.txtToAddress).get()
            val txtDistance = Util.findViewByIdWithPolling<TextView>(this, R.id.txtDistance).get()

            // This overload takes a callback object that carries the activity, the dashboard and
            // self view models, the address labels and the order number label.
            Util.findViewByIdWithPolling<View, OrderInTaxiFragment>(this, R.id.btnNewMessage1,
                OrderInTaxiFragmentOnActivityCreatedF1Closure1x1(a, dashboardVM, vmSelf, txtFromAddress, txtToAddress, lblOrderNumber, this))





            val txtPrice = Util.findViewByIdWithPolling<TextView>(this, R.id.txtPrice).get()
            val btnSetPrice = Util.findViewByIdWithPolling<Button>(this, R.id.btnSetPrice).get()
            val imgPaymentStatus = Util.findViewByIdWithPolling<ImageView>(this, R.id.imgPaymentStatus).get()
            val txtPaymentStatus = Util.findViewByIdWithPolling<TextView>(this, R.id.txtPaymentStatus).get()


            // Payment status views start hidden on every creation.
            listOf(imgPaymentStatus, txtPaymentStatus).forEach { it.visibility = View.GONE }


            val btnEndCourse = Util.findViewByIdWithPolling<Button>(this, R.id.btnEndCourse).get()
            val btnScanReceipt = Util.findViewByIdWithPolling<Button>(this, R.id.btnScanReceipt).get()
            val btnViewReceipt = Util.findViewByIdWithPolling<View>(this, R.id.btnViewReceipt).get()
            val btnRemoveReceipt = Util.findViewByIdWithPolling<View>(this, R.id.btnRemoveReceipt).get()
            val imageAdditionalActionsContainer = Util.findViewByIdWithPolling<View>(this, R.id.imageAdditionalActionsContainer).get()





            vmThis.paymentStatus.observe(viewLifecycleOwner, Observer<String?> {
                if (it != null){
                }
            })


            // The price lives in the activity-scoped view model, so a value entered earlier is
            // shown again when the fragment is created anew.
            vm.price.value?.let {
                txtPrice?.text = it
            }


            // Each edit of the price field goes to a closure that holds vm.
            txtPrice?.addTextChangedListener(OrderInTaxiFragmentOnActivityCreatedLambdaInlinedDoAfterTextChangedClosure7x1(vm))


            txtDistance?.visibility = View.VISIBLE
            txtPrice?.visibility = View.VISIBLE

            // One observer gets every button, the price and distance views and all view models;
            // because it is tied to viewLifecycleOwner, it stops receiving updates once the
            // fragment's view is destroyed.
            dashboardVM.viewState.observe(viewLifecycleOwner, OrderInTaxiFragmentOnActivityCreatedClosure1x5(
                    vmSelf,
                    a,
                    btnSetPrice,
                    txtPrice,
                    vm,
                    btnEndCourse,
                    vmThis,
                    btnScanReceipt,
                    btnViewReceipt,
                    btnRemoveReceipt,
                    txtDistance,
                    this,
                    imageAdditionalActionsContainer
            ))



        }


    }

    /**
     * Adds nothing to its parent, but as a distinct class it gets its own slot in the activity's
     * view model store.
     */
    class ViewModel : OrderInRequestActivity.ViewModel()


    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires; when the permission is granted, the
     * picture intent uses this fragment's ViewModel orderId, or an empty string if it is unset,
     * and a denial only shows a toast.
     */
    val requestPermissionLauncher =
        registerForActivityResult(
                ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
              OrderInTaxiActivity.dispatchTakePictureIntent(ViewModelProviders.of(requireActivity())[ViewModel::class.java].orderId.value ?: "", this)

            } else {
                    Toast.makeText(activity, "Моля, разрешете използването на камерата!", Toast.LENGTH_LONG).show()

            }
        }




}
