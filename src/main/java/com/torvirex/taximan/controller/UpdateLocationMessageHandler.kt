/*
 * Applies the server's reply to a location update. On success it broadcasts the position that was
 * sent; on failure it counts the failure and may warn. It then applies the optional update,
 * settings, notification method and vehicle location sections, each only if its key is present,
 * and saves the response's models in one database transaction. Position, bearing and speed come
 * from the request data d, not from the response.
 */
package com.torvirex.taximan.controller

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvirex.taximan.Application
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.db.data.models.Setting
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.lib.db.QueryCriteria
import com.torvirex.taximan.lib.db.modelrepr.json.Extractor
import com.torvirex.taximan.lib.db.modelrepr.json.Reader
import com.torvirex.taximan.pojo.VehicleLocation
import org.json.JSONObject

class UpdateLocationMessageHandler(respJson: JSONObject, val d: Application.SyncRqData): MessageHandler(respJson) {

    override fun dispatchMessage(): Boolean {
        val app = Application.getInstance()

        val respJson = m
        app.wsHB()
        val loc = d.loc
        val bearing = d.bearing
        val spd = d.spd
        // A missing or non-integer Flag stays 0 and is handled as success.
        var flag = 0
        if (respJson.has("Flag")) {
            try {
                flag = respJson.getString("Flag").toInt()
            } catch (nfe: NumberFormatException) {
                // do nothing
            }
        }

        if (flag == 0) {
            // Success resets the run of failed replies counted below.
            app.errFlagCounter = 0
            val locUpdIntent = Intent("com.torvirex.taximan.intent.LocationUpdate")
            // A null position is caught here, so the intent still goes out with bearing and speed
            // only.
            try {
                locUpdIntent.putExtra("latitude", loc.latitude)
                locUpdIntent.putExtra("longitude", loc.longitude)
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            }
            locUpdIntent.putExtra("bearing", bearing!!)
            locUpdIntent.putExtra("speed", spd!!)
            // setPackage limits delivery to this app's own receivers.
            locUpdIntent.setPackage(app.packageName)
            app.sendBroadcast(locUpdIntent)
        } else {
            val locWarnLevel = app.settings.locWarn
            // A locWarn below 0 turns warnings off. Otherwise every failed reply warns once the
            // count reaches locWarn: with 3, the third, fourth and later failures each warn until
            // a flag of 0 resets the count.
            if (locWarnLevel > -1) {
                app.errFlagCounter++
                if (app.errFlagCounter >= locWarnLevel) {
                    val sb1 = StringBuilder()
                    // The text is one asterisk per flag value, e.g. flag 3 gives "***".
                    for (i in 0 until flag) sb1.append("*")

                    // The toast is posted to the main looper because toasts must be shown from the
                    // main thread.
                    val h = Handler(Looper.getMainLooper())
                    h.post {
                        Toast.makeText(Application.getInstance(), sb1.toString(), Toast.LENGTH_LONG).show()
                    }
                    val locUpdIntent = Intent("com.torvirex.taximan.intent.MissedLocationUpdate")
                    locUpdIntent.putExtra("flag", flag)
                    app.sendBroadcast(locUpdIntent)
                }
            }
        }

        // When UpdateRequired is "1", a missing AppUpdateUrl or AppUpdateVersionCode throws
        // JSONException.
        if (respJson.has("UpdateRequired") && respJson.getString("UpdateRequired") == "1") {
            val locUpdIntent = Intent("com.torvirex.taximan.intent.UpdateRequired")
            locUpdIntent.putExtra("AppUpdateUrl", respJson.getString("AppUpdateUrl"))
            locUpdIntent.putExtra("AppUpdateVersionCode", respJson.getString("AppUpdateVersionCode"))
            app.sendBroadcast(locUpdIntent)
        }

        if (respJson.has("Settings")) {
            app.settings.updateFromJSON(respJson.getJSONObject("Settings"))
        }

        if (respJson.has("NotificationMethod")) {
            val nm = respJson.getString("NotificationMethod")
            val prefs: SharedPreferences = app.getSharedPreferences(app.packageName + "_prefs", Context.MODE_PRIVATE)
            // Values other than "1", "2" and "3" leave the method unchanged but are still saved to
            // preferences.
            when (nm) {
                "1" -> {
                    Application.getInstance().changeNotificationMethod(Application.NotificationMethod.GFB);
                }
                "2" -> {
                    Application.getInstance().changeNotificationMethod(Application.NotificationMethod.ZMQ_PUBSUB);
                }
                "3" -> {
                    Application.getInstance().changeNotificationMethod(Application.NotificationMethod.ZMQ_REQROUTER);
                }
            }
            val editor = prefs.edit()
            editor.putString("NotificationMethod", nm)
            // commit writes synchronously on this thread.
            editor.commit()
        }

        if (respJson.has("DataSync")) {
            val dsItems = respJson.getString("DataSync")
            // Sections are separated by "|", and each has the form "name:payload". Only
            // vehicle_location is used: entries are separated by ";" and fields by ",". For
            // example, "vehicle_location:7,AB12,1.5,2.5,1,0" yields one vehicle with id 7.
            val tokens = dsItems.split("\\|".toRegex()).toTypedArray()
            var ti: Array<String>
            for (token in tokens) {
                ti = token.split(":").toTypedArray()
                if ("vehicle_location" == ti[0] && ti.size >= 2) {
                    val vis = ti[1]!!.split(";").toTypedArray()
                    val vls = arrayOfNulls<VehicleLocation>(vis.size)
                    // n counts only parsed entries, so skipped ones leave no gaps, and copyOf(n)
                    // trims the unused tail.
                    var n = 0
                    for (k in vis.indices) {
                        try {
                            val vt = vis[k]!!.split(",").toTypedArray()
                            val vl = VehicleLocation()
                            // An entry with fewer than six fields or a non-numeric field is
                            // skipped.
                            vl.vehicleId = vt[0]!!.toLong()
                            vl.carNumber = vt[1]
                            vl.latitude = vt[2]!!.toFloat()
                            vl.longitude = vt[3]!!.toFloat()
                            vl.login_status = vt[4]!!.toInt()
                            vl.in_order = vt[5]!!.toInt()
                            vls[n++] = vl
                        } catch (nfe: NumberFormatException) {
                            // skip malformed entry
                        } catch (ioe: IndexOutOfBoundsException) {
                            // skip malformed entry
                        }
                    }
                    // The vehicle data is replaced even when every entry failed, which leaves an
                    // empty array.
                    app.setVehicleLocationData(vls.copyOf(n))
                    var localBroadcastManager = LocalBroadcastManager.getInstance(app)
                    localBroadcastManager.sendBroadcast(Intent("com.torvirex.taximan.VehicleLocationUpdate"))


                }
            }


        }

        try {
            // All saves and the commit share one transaction, and finalizeTransaction runs in
            // finally even if reading or saving throws.
            val t = Application.getInstance().database.beginTransaction()
            val x = Extractor(respJson)
            val modelsToSave: MutableList<Model<*>?> = ArrayList()
            var hasSession = false
            for (modelJSON in x.modelsJSON) {
                val m = Reader(Application.getInstance().database).readModel(modelJSON, true)
                if (m != null) {
                    // Only models with a positive remote_id are kept for saving.
                    if (m.getLong("remote_id") > 0) {
                        modelsToSave.add(m)
                        t.add(m)
                        if (!hasSession && m is Session)
                            hasSession = true
                    }
                }
            }
            // When the reply holds no Session model, the setting named session_id is set to "0".
            if (!hasSession) {
                val model: Setting = Application.getInstance().database.findOrInstantiate(Setting::class.java, QueryCriteria().add("name", "session_id"))
                model.set("value", "0")
                modelsToSave.add(model)
            }
            for (m in modelsToSave) {
                // Only models marked dirty are saved.
                if (m!!.isDirty) {
                    m.save()
                }
            }
            Application.getInstance().database.commit()
        } finally {
            Log.d("com.torvirex.taximan.Dbg1", "committed results from location update")
            Application.getInstance().database.finalizeTransaction()
        }

        Log.d(Application.TAG, respJson.toString())

        // Always returns true once this point is reached.
        return true
    }
}
