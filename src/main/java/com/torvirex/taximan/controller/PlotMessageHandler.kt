/*
 * Rebuilds the app's list of plotted orders from a plot message and tracks which order ids are
 * new. Holding the shared plotIds lock, it refills plotIds with this message's ids and builds one
 * Order per item, with its two addresses, and publishes the array to app.plotData. It then updates
 * the live set of new order ids from the difference between the old and new id sets. Finally it
 * sends a local "Sync" broadcast.
 */
package com.torvirex.taximan.controller

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torvirex.taximan.Application
import com.torvirex.taximan.pojo.Address
import com.torvirex.taximan.pojo.Order
import org.json.JSONException
import org.json.JSONObject

class PlotMessageHandler(m: JSONObject): MessageHandler(m) {

    val app = Application.getInstance()

    override fun dispatchMessage(): Boolean {
        // The lock covers the whole method, so the clear, refill and comparison of plotIds stay
        // consistent when two plot messages are handled together.
        synchronized(plotIds) {

            // Accepts either key spelling; if neither is present, getJSONArray throws
            // JSONException out of this method.
            val ark = if (m.has("items")) "items" else "Items"
            val orders = m.getJSONArray(ark)
            val l = orders.length()
            // This snapshot is taken before clearing, because the additions and removals below are
            // computed from it.
            val oldPlotIds = HashSet(plotIds)
            plotIds.clear()


            val plotData = arrayOfNulls<Order>(l)   // published once filled: the screens read it from other threads
            for (i in 0 until l) {
                val ord = Order()
                ord.apply {
                    // Both addresses are created first, so an order whose address JSON is missing
                    // or malformed still has address objects, possibly partly filled.
                    startAddress = Address()
                    endAddress = Address()
                }
                val od = orders.getJSONObject(i)
                ord.apply {
                    remoteId = od.getLong("id")
                    // If a later required field is missing, JSONException leaves this method with
                    // plotIds already changed and app.plotData unchanged.
                    plotIds.add(ord.remoteId)
                    status = od.getInt("status")
                    districtName = od.getString("d_name")
                    // Only the exact string "1" sets isMine.
                    isMine = "" + od.getString("is_mine") == "1"
                    addedOn = od.getString("added_on")
                }
                // Address errors are swallowed so that one bad address does not drop the whole
                // order.
                try {
                    val sa = od.getJSONObject("startAddress")
                    ord.startAddress.apply {
                        latitude = sa.getString("latitude").toFloat()
                        longitude = sa.getString("longitude").toFloat()
                        remoteId = sa.getLong("id")
                        text = sa.getString("text")
                    }
                } catch (npe: NullPointerException) {
                } catch (nfe: NumberFormatException) {
                } catch (je: JSONException) {
                }
                try {
                    val ea = od.getJSONObject("endAddress")
                    ord.endAddress.apply {
                        latitude = ea.getString("latitude").toFloat()
                        longitude = ea.getString("longitude").toFloat()
                        remoteId = ea.getLong("id")
                        text = ea.getString("text")
                    }
                } catch (npe: NullPointerException) {
                } catch (nfe: NumberFormatException) {
                } catch (je: JSONException) {
                }
                plotData[i] = ord
            }
            app.plotData = plotData


            // These are working copies that get cut down below, leaving plotIds and oldPlotIds
            // intact for the comparison.
            val newPlotIds = HashSet<Long>(plotIds)
            val oldPlotIdsCopy = HashSet<Long>(oldPlotIds)
            val ldNumNewPlotOrders = app.ldNumNewPlotOrders
            // The two tests are equivalent: the block runs only when the set of ids changed.
            if (newPlotIds != oldPlotIds || oldPlotIdsCopy != plotIds) {
                // Example: old {1,2,3} and new {2,3,4} give added {4} and removed {1}. A live set
                // of {1,5} becomes {1,4,5} and then {4,5}.
                newPlotIds.removeAll(oldPlotIds)
                val hns = HashSet<Long>(ldNumNewPlotOrders.value)
                hns.addAll(newPlotIds)
                oldPlotIdsCopy.removeAll(plotIds)
                hns.removeAll(oldPlotIdsCopy)
                // postValue hands the set to observers on the main thread, after this method has
                // returned.
                ldNumNewPlotOrders.postValue(hns)
            }

            // Sent after every plot message, even when the ids did not change.
            val intent = Intent("com.torvirex.taximan.Sync")
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
        }
        // Returns false even after successful processing.
        return false;
    }

}
