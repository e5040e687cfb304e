/*
 * Hosts the orders list fragment and, on every resume, downloads the order list from the server
 * into the local database. The download runs on the application's executor. The response body is
 * decoded according to its Content-Encoding header and parsed as JSON. Each element of "Orders"
 * with a positive remote_id is added to a database transaction, saved and committed, and the
 * transaction is finalized in every case once it has begun. An I/O failure leads to reading the
 * error stream, and any failure while doing that is ignored.
 */
package com.torvirex.taximan.orderui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import com.torvirex.taximan.Application
import com.torvirex.taximan.R
import com.torvirex.taximan.SrvUrlConnection
import com.torvirex.taximan.WSHTTPSUrlConnection
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.modelrepr.json.Extractor
import com.torvirex.taximan.lib.db.modelrepr.json.Reader
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

class ListOfOrdersActivity : com.torvirex.taximan.BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_of_orders_new)
        val t: FragmentTransaction = supportFragmentManager.beginTransaction()
        t.replace(R.id.container, ListOfOrdersFragment())
        t.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button pops a back-stack entry when one exists; otherwise the default handling
        // applies.
        if (item.getItemId() == android.R.id.home && supportFragmentManager.getBackStackEntryCount() > 0) {
            supportFragmentManager.popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onResume() {
        super.onResume()
        val instance = Application.getInstance()
        // Network and database work stay off the main thread, and nothing in this runnable posts
        // back to the UI.
        instance.stpExecutor.execute(Runnable {
            val srvConn = WSHTTPSUrlConnection(instance)
            srvConn.openUrlConnection("/order")
            srvConn.httpsUrlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate")
            try {
                // Getting the input stream sends the request; an HTTP error status surfaces here
                // as IOException and leads to the catch below.
                val in0 = BufferedInputStream(srvConn.urlConnection.inputStream)
                // The decoding stream is closed before the buffered stream it wraps, each in its
                // own finally.
                val responseText: String = try {
                    val contentEncoding = srvConn.httpsUrlConnection.getHeaderField("Content-Encoding")
                    val `in` = SrvUrlConnection.decode(in0, contentEncoding)

                    try {
                        SrvUrlConnection.convertStreamToString(`in`)
                    } finally {
                        `in`.close()
                    }
                } finally {
                    in0.close()
                }
                val respJson = JSONObject(responseText)
                try {
                    // The transaction is opened before reading so each accepted model can be added
                    // to it as it is read.
                    val t = Application.getInstance().getDatabase().beginTransaction()

                    val x = Extractor(respJson.getJSONArray("Orders"))
                    val modelsToSave = ArrayList<Model<*>>()
                    //Create models
                    for (modelJSON in x.modelsJSON) {
                        val r =
                            Reader(Application.getInstance().getDatabase())
                        val m = r.readModel(modelJSON, true)
                        // Models that read as null or have no positive remote_id are skipped.
                        if (m != null && m.getLong("remote_id") > 0) {
                            modelsToSave.add(m)
                            t.add(m)
                        }
                    }
                    //Save models
                    for (m in modelsToSave) {
                        m.save()
                    }
                    Application.getInstance().getDatabase().commit()
                } catch (e: JSONException) {
                } finally {
                    Log.d("com.torvirex.taximan.Dbg1","com.torvirex.taximan.newui.ListOfOrdersActivity onResume committed results from location update")
                    // Runs after both a commit and a JSONException, ending the transaction opened
                    // above.
                    Application.getInstance().getDatabase().finalizeTransaction()
                }
            } catch (e: IOException) {
                // Drain the error response
                try {
                    // Reads the status and the decoded error body so the failed response is
                    // consumed and its stream closed.
                    val reportCode: Int = srvConn.httpsUrlConnection.getResponseCode()
                    val es = srvConn.httpsUrlConnection.getErrorStream()
                    val contentEncoding = srvConn.httpsUrlConnection.getHeaderField("Content-Encoding")
                    val `is`: InputStream = SrvUrlConnection.decode(es, contentEncoding)
                    val error: String = SrvUrlConnection.convertStreamToString(`is`)
                    es.close()
                } catch (g: Exception) {
                }
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


}
