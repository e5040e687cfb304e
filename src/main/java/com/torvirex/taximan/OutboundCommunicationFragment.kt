/*
 * Shows a screen for sending a message about an order, made of a reason spinner, free text and a
 * choice between dispatcher and client, and posts that message to the server. On confirm, the
 * click handler builds a JSON body. The body holds the text, the order id, the target and, if the
 * recording path in the activity-scoped RecordingViewModel names an existing file, that file
 * Base64-encoded. SrvTask writes the body, parses the JSON reply, renames the recording to the
 * UUID the server returns and starts a message sync. The post callback then closes the activity
 * when the task reports success. Every view is looked up on the hosting activity, so that
 * activity's layout must contain all the ids used here.
 */
package com.torvirex.taximan

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import org.json.JSONException
import org.json.JSONObject

class OutboundCommunicationFragment : Fragment() {

    companion object {
        fun newInstance() = OutboundCommunicationFragment()
    }

    private lateinit var viewModel: OutboundCommunicationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container. Its widgets are looked up
        // later through the activity in onActivityCreated, not through this view.
        return inflater.inflate(R.layout.outbound_communication_fragment, container, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The OutboundCommunicationViewModel class has no members, so this instance holds no state
        // for the screen.
        viewModel = ViewModelProvider(this).get(OutboundCommunicationViewModel::class.java)

        val activity = activity
        if (activity != null) {
            // This model is scoped to the activity rather than the fragment, so the previous
            // recording path is shared with anything else that asks the same activity for a
            // RecordingViewModel.
            val model = ViewModelProvider(activity).get(RecordingViewModel::class.java)

            // These casts throw if the activity has no view with the id or the view has another
            // type.
            val spnReason = activity.findViewById<View>(R.id.spnReason) as Spinner
            val etComments = activity.findViewById<View>(R.id.txtFree) as TextView

            spnReason.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

            // The spinner entries come from order_cxl_reasons. The click handler reads the same
            // array again, so a selected position indexes directly into it.
            val adapter = ArrayAdapter.createFromResource(activity,
                R.array.order_cxl_reasons, R.layout.spinner_item
            )
            adapter.setDropDownViewResource(R.layout.spinner_dropdown)
            spnReason.adapter = adapter


            val btnYes = activity.findViewById<View>(R.id.btnYes) as Button
            val btnNo = activity.findViewById<View>(R.id.btnNo) as Button
            val rdoDispatcher = activity.findViewById<RadioButton>(R.id.btnMsgToDispatcher)
            val rdoClient = activity.findViewById<RadioButton>(R.id.btnMsgToClient)
            val container = activity.findViewById<View>(R.id.fragmentContainerView)
            // The container starts visible, matching dispatcher mode. The two radio listeners
            // below toggle it together with the reason spinner.
            container.visibility = View.VISIBLE

            rdoClient.setOnClickListener {
                container.visibility = View.GONE
                spnReason.visibility = View.GONE
            }
            rdoDispatcher.setOnClickListener {
                container.visibility = View.VISIBLE
                spnReason.visibility = View.VISIBLE
            }

            // A missing extra or a non-numeric value both give -1, for example "abc" makes toLong
            // throw and the catch returns -1.
            var orderId: Long = try {
                activity.intent.getStringExtra("orderId")?.toLong() ?: -1L
            } catch (ex: Exception) {
                -1L
            }
            // Without an order the target choice is hidden, and the target sent is then fixed by
            // whatever checked state rdoDispatcher has in the layout.
            if(orderId == -1L){
                rdoDispatcher.visibility = View.GONE
                rdoClient.visibility = View.GONE
            }

            btnYes.setOnClickListener {
                // Position 0 counts as "no reason": only the free text is sent. Any other position
                // prefixes the reason, so reason "Late" with text "stuck" gives "Late stuck".
                val pos = spnReason.selectedItemPosition
                val spinnerReasons = activity.resources.getStringArray(R.array.order_cxl_reasons)
                val spinnerReasonsTxt = spinnerReasons[spnReason.selectedItemPosition]
                // The recording path is read when the button is clicked, so a recording made after
                // the screen opened is still picked up.
                val prevRecFn = (model.previousRecording.value ?: "") as String
                val f = File(prevRecFn)

                val message = etComments.text

                // Target 1 means the dispatcher; every other case sends 2, the client.
                val target = if (rdoDispatcher.isChecked) 1 else 2

                val text = if (pos == 0) {
                    message.toString()
                } else {
                    "$spinnerReasonsTxt $message"
                }

                // A message needs either non-empty text or an existing recording file; with
                // neither, the user gets a toast and nothing is sent.
                if (text.isEmpty() && !f.exists()) {
                    Toast.makeText(Application.getInstance(), R.string.must_specify_text, Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                val updateMsg = JSONObject()
                try {
                    updateMsg.put("MessageId", "NewMessage")
                    updateMsg.put("OrderId", orderId)
                    updateMsg.put("Text", text)
                    updateMsg.put("Target", target)

                    if(f.exists()){
                        // The whole file is read into memory and encoded with Base64.DEFAULT,
                        // which inserts line breaks into the encoded string.
                        val imageString = Base64.encodeToString(f.readBytes(), Base64.DEFAULT)
                        updateMsg.put("Media", imageString)
                        val fileName = UUID.randomUUID()
                    }
                    // The timestamp uses the device's default time zone and locale.
                    updateMsg.put("SentOn", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))

                    // The recording path is passed to the task so it can rename the file once the
                    // server replies with a UUID. The activity is finished only when the task
                    // returns true.
                    SrvTask(getActivity(), object: BaseSrvAsyncTask.OnPostExecCallback(){
                        override fun onPostExecute(result: Boolean) {
                            if(result){
                                try {
                                    activity.finish()
                                }
                                catch(es: Exception){
                                    es.printStackTrace()
                                }
                            }
                        }
                    }, prevRecFn).execute("/message/", updateMsg.toString())
                } catch (e: JSONException) {
                    // Failures while building or starting the request are only printed, and the
                    // screen stays open.
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Cancel closes the activity without sending anything.
            btnNo.setOnClickListener {
                try{
                    activity.finish()
                }
                catch(ex : Exception){
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * The execute arguments are the path first and the JSON body second; doInBackground reads the
     * body from index 1.
     */
    private inner class SrvTask: ModalSrvAsyncTask<WSHTTPSUrlConnection> {
        /**
         * This field is assigned only after a reply has been read and parsed successfully.
         */
        lateinit var mRespJson: JSONObject
        /**
         * Only the three-argument constructor sets this field; doInBackground reads it when the
         * reply contains a UUID.
         */
        lateinit var mediaFn: String

        constructor(ctx: Context?): super(WSHTTPSUrlConnection(ctx)){

        }

        constructor(ctx: Context?, cb: BaseSrvAsyncTask.OnPostExecCallback, fn: String): super(WSHTTPSUrlConnection(ctx), cb){
            this.mediaFn = fn
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg urls: String): Boolean {
            var ret: Boolean = false
            var input : BufferedInputStream
            var errorInput: InputStream
            var data: String
            var errorData: String
            val updateMsg : String = urls[1]

            try {
                // The connection is opened and prepared for the post before the output stream is
                // requested, and the body is written only after these two calls.
                openUrlConnection(*urls)
                preparePost(updateMsg)

                var out = DataOutputStream(urlConnection.getOutputStream())
                // The body is sent as UTF-8 bytes, and closing the stream finishes the request
                // before the reply is read.
                out.write(updateMsg.toByteArray(Charsets.UTF_8))
                out.close()

                input = BufferedInputStream(urlConnection.getInputStream())
                data = convertStreamToString(input)
                // A reply that is not valid JSON throws JSONException, which leaves the result
                // false.
                mRespJson = JSONObject(data)

                // The server's UUID becomes the recording's new name in the same directory, which
                // ties the local file to the stored message.
                if(mRespJson.has("UUID")){
                    val uuid = mRespJson.getString("UUID")
                    val f = File(mediaFn)

                    if(f.exists()){
                        f.renameTo(File(f.parent + "/$uuid"))
                    }
                }

                val sync = MessageSyncWSAsyncTask(Application.getInstance(), 4)
                sync.execute()

                // The result is true only if every step above finished without throwing.
                ret = true
            }
            catch (e: IOException) {
                e.printStackTrace()

                // After an I/O failure the response code and error body are read and the stream is
                // closed. Any failure here is ignored, and the result stays false.
                try {
                    val respCode = (urlConnection as HttpsURLConnection).getResponseCode()
                    errorInput = (urlConnection as HttpsURLConnection).getErrorStream()
                    errorData = SrvUrlConnection.convertStreamToString(errorInput)
                    errorInput.close()
                }
                catch(ex: Exception){
                    // No error stream to read from
                }
            }
            catch (e: JSONException) {
                e.printStackTrace()
            }
            catch (e: CertificateException) {
                e.printStackTrace()
            }
            catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            catch (e: KeyStoreException) {
                e.printStackTrace()
            }
            catch (e: KeyManagementException) {
                e.printStackTrace()
            }
            catch (t: Throwable) {
                // Any other error is printed and reported to the caller as false.
                t.printStackTrace()
            }

            return ret
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
        }
    }
}
