/*
 * Posts the "Data" object of a regions message to Holder.regions, or returns false when that
 * object is missing.
 */
package com.torvirex.taximan.controller

import com.torvirex.taximan.transientdata.Holder
import org.json.JSONException
import org.json.JSONObject

class RegionsOverviewMessageHandler(m: JSONObject): MessageHandler(m) {

    override fun dispatchMessage(): Boolean {
        return try {
            Holder.regions.postValue(m.getJSONObject("Data"))
            true
        } catch (je: JSONException) {
            false
        }
    }
}
