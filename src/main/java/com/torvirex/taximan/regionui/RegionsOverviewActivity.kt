/*
 * Fetches a region overview from the server and lists each region with its vehicles shown as
 * colored tags. The view model observes its own dataset versions through a private, always-started
 * lifecycle owner. Each time versions are set, a request starts on a background thread. A
 * successful response posts new data and new versions, and a failure re-posts the old versions
 * after a delay. The adapter turns each region object into a header with a count and a line of
 * vehicle signs colored by status.
 */
package com.torvirex.taximan.regionui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.torvirex.taximan.Application
import com.torvirex.taximan.BaseAppCompatActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.SrvUrlConnection
import com.torvirex.taximan.WSHTTPSUrlConnection
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable
import java.io.IOException
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RegionsOverviewActivity : BaseAppCompatActivity() {

    companion object {
        val TAG = RegionsOverviewActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regions_overview)
        // The view model is scoped to this activity through a factory built from it.
        val model = ViewModelProviders.of(this,
            com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(this))
            .get(ViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        Application.getInstance().setActiveContext(Application.getInstance())
    }

    /**
     * Holds the version pair exchanged with the server, written as key=value pairs joined by
     * semicolons.
     */
    data class Datasets(var dsVersion: Long = 0, var rvVersion: Long = 0) {
        companion object {
            val dsVersionName = "driver_session"
            val rvVersionName = "region_vehicles"

            /**
             * Unknown keys are ignored and missing keys stay 0, but a pair without '=' or with a
             * non-numeric value throws. For example, "driver_session=5;region_vehicles=7" gives
             * dsVersion 5 and rvVersion 7.
             */
            fun read(input: String): Datasets {
                val params = input.split(";")
                val ret = Datasets(0,0)
                for(p in params) {
                    val kv = p.split("=")
                    if(kv[0] == dsVersionName) ret.dsVersion = kv[1].toLong()
                    if(kv[0] == rvVersionName) ret.rvVersion = kv[1].toLong()
                }
                return ret;
            }
        }
        /**
         * Inverse of read: Datasets(3, 9) becomes "driver_session=3;region_vehicles=9".
         */
        fun write(): String {
            return dsVersionName + "=" + dsVersion + ";" + rvVersionName + "=" + rvVersion
        }
    }

    /**
     * This lifecycle owner is tied to no screen, so view model observers stay active until finish
     * moves it to DESTROYED, at which point LiveData drops them.
     */
    class LO() : LifecycleOwner {
        val lr = LifecycleRegistry(this)
        init {
            moveToState(Lifecycle.State.STARTED)
        }
        fun moveToState(state: Lifecycle.State) {
            lr.markState(state)
        }
        /**
         * Returning to STARTED makes attached observers active again.
         */
        fun restart() { moveToState(Lifecycle.State.STARTED) }
        fun finish() { moveToState(Lifecycle.State.DESTROYED)}
        override fun getLifecycle(): Lifecycle {
            return lr
        }
    }

    class ViewModel() : androidx.lifecycle.ViewModel(), ViewModelInitializable {
        val currentVersions = MutableLiveData<Datasets>()
        val currentData = MutableLiveData<JSONObject>()
        val selectedType = MutableLiveData<Int>()
        val lo = LO()

        /**
         * The versions observer is attached before the first value, so setting 0/0 starts the
         * initial request at once; a null value is also treated as 0/0.
         */
        override fun initialize(activity: Activity) {
            currentVersions.observe(lo,  Observer<Datasets> {
                requestData( it ?: Datasets(0, 0));
            })
            currentVersions.setValue(Datasets(0,0));
            // The type observer does nothing; the value 1 makes filterData keep type-1 regions by
            // default.
            selectedType.observe(lo, Observer<Int>{
            })
            selectedType.setValue(1)
        }
        /**
         * With the owner destroyed, later version changes, including a pending delayed retry,
         * start no request.
         */
        override fun onCleared(){
            super.onCleared()
            lo.finish()
        }

        @Throws(JSONException::class)
        fun filterData(d: JSONArray) : JSONArray{
            if(selectedType.value != null) when(selectedType.value) {
                1,2 -> {
                    val r = JSONArray()
                    for (i in 0..(d.length() - 1)) {
                        val j = d.getJSONObject(i)
                        if (j.getString("type") == "" + selectedType.value)
                            r.put(j)
                    }
                    return r;
                }
                0 -> return d
            }
            return JSONArray()
        }

        @Deprecated("New logic - region updates from same request as loc. updates (common sync logic)")
        fun requestData(versions: Datasets) {
            if(Application.getInstance().settings.multimessageSyncFeatures)
                return;

            Thread {
                val model = this
                val srvConn = WSHTTPSUrlConnection(Application.getInstance())
                var inStream: InputStream? = null
                var outStream: InputStream? = null
                var responseText: String = ""
                // After a failure the same versions are asked for again, once the sync interval has passed
                val retryLater = { Handler(Looper.getMainLooper()).postDelayed({ model.currentVersions.value = versions }, 15000) }
                try {
                    srvConn.openUrlConnection("/region/overview")
                    srvConn.getHTTPSUrlConnection().setRequestProperty("X-Versioning-My-Versions", "" + versions.write())
                    srvConn.getHTTPSUrlConnection().setRequestProperty("Accept-Encoding", "gzip,deflate")
                    srvConn.getHTTPSUrlConnection().setReadTimeout(20000)
                    inStream = srvConn.getUrlConnection().inputStream
                    // This shadows the parameter and holds the raw header text; if the header is
                    // absent, the !! below throws and the Throwable branch schedules a retry.
                    var versions = srvConn.getUrlConnection().getHeaderField("X-Versioning-Dataset-Versions")
                    val encoding = srvConn.getHTTPSUrlConnection().getHeaderField("Content-Encoding")
                    // The decoder is chosen from the response Content-Encoding, matching the
                    // gzip/deflate offer sent above.
                    outStream = SrvUrlConnection.decode(inStream, encoding)
                    responseText = SrvUrlConnection.inputStreamToString(outStream);
                    inStream.close()
                    outStream.close()
                    val json = JSONObject(responseText)
                    model.currentData.postValue(json)
                    // Posting new versions fires the observer again, so each successful response
                    // starts the next request with the server's versions.
                    model.currentVersions.postValue(Datasets.read(versions!!))
                } catch (ex: IOException) {
                    // This only logs the status and error body; a failure while doing so is logged
                    // too, and the retry is scheduled either way.
                    try {
                        val code = srvConn.getHTTPSUrlConnection().getResponseCode();
                        val stream = srvConn.getHTTPSUrlConnection().getErrorStream();
                        responseText = SrvUrlConnection.convertStreamToString(stream);
                        Log.d(TAG, "Http Rq. failed: " + code + " " + responseText);
                        stream.close();
                    } catch (ex: Exception) {
                        ex.printStackTrace();
                        Log.d(TAG, ""+responseText);
                    }
                    retryLater()
                } catch (tw: Throwable) {
                    tw.printStackTrace();
                    retryLater()
                    Log.d(TAG, ""+responseText);
                } finally {
                    try { outStream?.close() } catch (e: IOException) {}
                    try { inStream?.close() } catch (e: IOException) {}
                }
            }.start();
        }
    }

    /**
     * The adapter reads dataSet at bind time, so after replacing it, rows refresh only on a notify
     * call.
     */
    class RecyclerAdapter( var dataSet: JSONArray) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        class ViewHolder( val vw: View ) : RecyclerView.ViewHolder(vw)

        val app: Application;
        init {
            app = Application.getInstance()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val vw = LayoutInflater.from(parent.context)
                .inflate(R.layout.regions_overview_item, parent, false) as ConstraintLayout
            return ViewHolder(vw)
        }

        /**
         * Any parse failure in the item, including an unknown vehicle status, makes the row show
         * "err" with an empty vehicle line.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tvRegionName = holder.vw.findViewById<TextView>(R.id.txtRegionName)
            val tvVehicles = holder.vw.findViewById<TextView>(R.id.txtVehicles)
            var regionName: String = ""
            var strNumVehicles: String = "";
            var strVehicles: CharSequence = "";
            var err: Exception? = null
            try {
                val item = dataSet.getJSONObject(position)
                val id = item.getString("id")
                regionName = item.getString("name")
                val type = item.getString("type").toInt()
                var numVehicles = 0
                try {
                    // A non-numeric count leaves 0, which also skips the vehicle line.
                    numVehicles = item.getString("num_vehicles").toInt()
                }catch(e: NumberFormatException){}

                val highlightIds = mutableListOf<Int>()
                val words = mutableListOf<String>()
                val startIdx = mutableListOf<Int>()
                val endIdx = mutableListOf<Int>()
                val vehColors = mutableListOf<Int>()
                val vehColorsText = LinkedHashMap<Int,Int>()
                var pos = 0;
                var highlight: Int? = null
                // Records are separated by ';' and fields by ','. The fields are id, name, sign,
                // info, status, stopped flag and mileage; fewer than seven fields, or a
                // non-numeric status, flag or mileage, throws.
                val vehiclesStr = item.getString("vehicles")
                var strVehiclesList = vehiclesStr.split(";");
                // These three backgrounds get black text; any other background falls back to white
                // text in the lookup below.
                vehColorsText.put(R.color.PositiveBgDefault2, android.R.color.black)
                vehColorsText.put(R.color.Alt1, android.R.color.black)
                vehColorsText.put(R.color.Neutral1, android.R.color.black)
                if(numVehicles > 0 && vehiclesStr != "") {
                    var idx = 0;
                    for( item in strVehiclesList ) {
                        val parts = item.split(",");
                        var numId: Long = 0;
                        try {
                            // A non-numeric id becomes 0 instead of failing.
                            numId = ("" + parts[0]).toLong();
                        }catch(e: NumberFormatException){}
                        val numName = parts[1];
                        val numSign = parts[2];
                        val numInfo = parts[3];

                        val status = parts[4].toInt()
                        val stopped = parts[5].toInt() == 1

                        val mileage = parts[6].toLong();

                        val word = String.format("%s", numSign);
                        val length = word.length
                        words.add(word);
                        highlightIds.add(idx);
                        startIdx.add(pos);
                        // The own vehicle, matched on the configured vehicle id, is colored only
                        // by busy or not busy, whatever its stopped flag.
                        if(numId == app.settings.vehicleId) {
                            highlight = idx;
                            // indicate own status
                            if(status == 2) {
                                vehColors.add(R.color.OwnBusy);
                            }else{
                                vehColors.add(R.color.Alt1);
                            }
                        }
                        else {
                            // Statuses other than 1, 2 and 4 throw, which turns the whole row into
                            // the error display.
                            when (status) {
                                1 -> vehColors.add(if(stopped) R.color.InOrder else R.color.PositiveBgDefault2);
                                4 -> vehColors.add(R.color.Neutral1);
                                2 -> vehColors.add(R.color.NegativeBgDefault);
                                else -> throw Exception();
                            }
                        }

                        // For example, signs "AB" and "CDE" give starts 0 and 3 and ends 2 and 6,
                        // matching "AB CDE" once joined with single spaces.
                        pos += length + 1;
                        // end of the word, without the separating space
                        endIdx.add(pos - 1);
                        idx++;
                    }
                    strVehicles = words.joinToString(" ");

                    val formatted = SpannableString(strVehicles);
                    idx = 0;
                    for (item in highlightIds) {
                        // The span end reduces to endIdx, so each sign is colored without its
                        // trailing space; the text color is looked up by the background color.
                        val vehColor = formatted.setSpan(
                            ForegroundColorSpan(Application.getInstance().resources.getColor((vehColorsText.get(vehColors[idx]) ?: R.color.White)))
                            , startIdx[idx],
                            startIdx[idx] + endIdx[idx] - startIdx[idx],
                            Spanned.SPAN_COMPOSING
                        );
                        val vehBgColor = formatted.setSpan(
                            BackgroundColorSpan(Application.getInstance().resources.getColor((vehColors[idx])))
                            , startIdx[idx],
                            startIdx[idx] + endIdx[idx] - startIdx[idx],
                            Spanned.SPAN_COMPOSING
                        );

                        idx++;
                    }
                    strVehicles = formatted;
                }

                // The header, such as "North (3)", uses the parsed num_vehicles rather than the
                // number of records.
                strNumVehicles = String.format("%s (%s)", regionName, numVehicles);
            }catch(e: Exception){
                err = e;
                strVehicles = "";
            }

            if(err != null) {
                tvRegionName.setText("err");
            }else{
                tvRegionName.setText(strNumVehicles);
            }
            tvVehicles.setText(strVehicles);
        }

        override fun getItemCount(): Int { return dataSet.length(); }
    }
}
