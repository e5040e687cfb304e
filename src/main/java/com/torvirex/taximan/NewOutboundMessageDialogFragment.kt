/*
 * Shows a dialog where the user picks a reason from a spinner and types free text, then posts the
 * result as a JSON message for the order named by the "orderId" argument. The Yes button builds
 * the JSON, hides the dialog and runs CancelTask. CancelTask writes the body to the connection,
 * parses the JSON reply and starts a message sync task. When it finishes, the dialog is dismissed
 * on success or shown again on failure, and the matching callback set through the setters runs.
 */
package com.torvirex.taximan

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

open class NewOutboundMessageDialogFragment : DialogFragment() {

    /**
     * Read in CancelTask.onPostExecute at completion time, so a callback set after execute() but
     * before the task ends is still used; null means no notification.
     */
    private var successCallback: SuccessCallback? = null
    private var failCallback: FailCallback? = null

    /**
     * Inner so it can reach the fragment's callback fields.
     */
    private inner class CancelTask : ModalSrvAsyncTask<WSHTTPSUrlConnection> {

        protected var mRespJson: JSONObject? = null

        constructor(ctx: Context) : super(WSHTTPSUrlConnection(ctx))
        constructor(ctx: Context, cb: BaseSrvAsyncTask.OnPostExecCallback) : super(WSHTTPSUrlConnection(ctx), cb)

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg urls: String): Boolean? {
            // Needs at least two arguments: index 0 is the path, such as "/message/", and index 1
            // is the JSON body sent as the POST payload; it is read before the try block.
            val updateMsg = urls[1]
            try {

                openUrlConnection(*urls)
                preparePost(updateMsg)

                // Send POST output.
                val printout = DataOutputStream(urlConnection.getOutputStream())

                // Kotlin's toByteArray encodes as UTF-8.
                val bytes = updateMsg.toByteArray()

                printout.write(bytes)
                printout.close()

                val input = BufferedInputStream(urlConnection.getInputStream())
                val str = ModalSrvAsyncTask.convertStreamToString(input)
                // A reply that is not a JSON object throws here, so the task reports false and the
                // sync task below is not started.
                mRespJson = JSONObject(str)

                // start the message sync service
                MessageSyncWSAsyncTask(Application.getInstance(), 4).execute()

                return true
            } catch (t: Throwable) {
                // Any failure, from connecting, writing, reading or parsing, becomes false, which
                // routes to failCallback.
                t.printStackTrace()
                return false
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)

            if (result) {
                if (successCallback != null)
                    successCallback!!.onSuccess()
            } else {
                if (failCallback != null)

                    failCallback!!.onFailure()
            }
        }
    }

    abstract class SuccessCallback {

        abstract fun onSuccess()

    }

    abstract class FailCallback {

        abstract fun onFailure()

    }

    @Deprecated("Deprecated in Java")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_new_outbound_message, null)

        val dlg = Dialog(activity)
        dlg.setContentView(dialogView)
        dlg.setTitle(resources.getString(R.string.dialog_cancel_title))

        val spn = dialogView.findViewById<Spinner>(R.id.spnReason)
        val txtFree = dialogView.findViewById<TextView>(R.id.txtFree)

        spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }

        }

        // The spinner entries and the texts read in onClick come from the same array, so the
        // selected position indexes the matching reason.
        val adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.order_cxl_reasons, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown)
        spn.adapter = adapter

        val btnYes = dialogView.findViewById<Button>(R.id.btnYes)
        val btnNo = dialogView.findViewById<Button>(R.id.btnNo)

        // If "orderId" is absent this is null, and JSONObject.put with a null value leaves OrderId
        // out of the message.
        val orderId = arguments.getString("orderId")

        btnYes.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                val pos = spn.selectedItemPosition
                val reasonTexts = resources.getStringArray(R.array.order_cxl_reasons)
                var txt = reasonTexts[spn.selectedItemPosition]

                var text = txtFree.text
                // Position 0 counts as no reason, so only the free text is sent; otherwise reason
                // "Late" with text "traffic" gives "Late traffic", and with empty text gives "Late
                // ".
                if (pos != 0) {
                    text = txt + " " + text
                }

                // Only reachable with position 0 and no free text; the dialog stays open so the
                // user can fix it.
                if (text.isEmpty()) {
                    Toast.makeText(Application.getInstance(), R.string.must_specify_text, Toast.LENGTH_LONG).show()
                    return
                }

                val updateMsg = JSONObject()

                // Hidden rather than dismissed so the failure branch below can show it again.
                dlg.hide()

                try {

                    updateMsg.put("MessageId", "NewMessage")
                    updateMsg.put("OrderId", orderId)
                    updateMsg.put("Text", text.toString())

                    // Formatted in the device's default time zone, for example "2000-01-31
                    // 14:05:09".
                    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    updateMsg.put("SentOn", df.format(Date()))

                    val rpc = CancelTask(activity, object : BaseSrvAsyncTask.OnPostExecCallback() {

                        override fun onPostExecute(result: Boolean) {
                            if (result) {
                                try {
                                    dlg.dismiss()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                try {
                                    dlg.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    })

                    // These two values become urls[0] and urls[1] in doInBackground.
                    rpc.execute("/message/", updateMsg.toString())

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        btnNo.setOnClickListener {
            try {
                dlg.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return dlg
    }

    fun setSuccessCallback(callback: SuccessCallback?) {
        successCallback = callback
    }

    fun setFailCallback(callback: FailCallback?) {
        failCallback = callback
    }
}
