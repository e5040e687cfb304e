/*
 * Builds an ordered map from order-status codes 1 to 15 to their localized text and exposes it
 * through a getter on the companion object. The text is read from the app resources when the
 * companion is first initialized.
 */
package com.torvirex.taximan.string

import android.content.res.Resources
import com.torvirex.taximan.Application
import com.torvirex.taximan.R

class StringMaps {
    companion object
    {
        // The codes are inserted in ascending order, so iterating the map lists the statuses from
        // 1 to 15. A code outside that range looks up as null.
        private val OrderStatuses = LinkedHashMap<Int,String>()
        init {
            // The strings are resolved only once, at class initialization, so they keep the locale
            // that was active then.
            val app = Application.getInstance()

            val res : Resources = app.getResources()

            OrderStatuses[1] = res.getString(R.string.order_status_accepted)
            OrderStatuses[2] = res.getString(R.string.order_status_waiting_for_vehicle)

            OrderStatuses[3] = res.getString(R.string.order_status_going_to_address)

            OrderStatuses[4] = res.getString(R.string.order_status_at_address)

            OrderStatuses[5] = res.getString(R.string.order_status_in_taxi)

            OrderStatuses[6] = res.getString(R.string.order_status_delivered)

            OrderStatuses[7] = res.getString(R.string.order_status_cxld_client)
            OrderStatuses[8] = res.getString(R.string.order_status_no_car_found)
            OrderStatuses[9] = res.getString(R.string.order_status_cancelled_by_driver)
            OrderStatuses[10] = res.getString(R.string.order_status_cancelled_driver_noresp)
            OrderStatuses[11] = res.getString(R.string.order_status_sent_to_car)
            OrderStatuses[12] = res.getString(R.string.order_status_rcvd_car)

            OrderStatuses[13] = res.getString(R.string.order_status_not_rcvd_car)
            OrderStatuses[14] = res.getString(R.string.order_status_no_car_fnd_final)
            OrderStatuses[15] = res.getString(R.string.order_status_cxld_drivers_request)


        }

        // Returns the backing mutable map itself, so any change a caller makes is seen by every
        // later reader.
        val orderStatuses: LinkedHashMap<Int, String>
            get() {
                return OrderStatuses
            }
    }


}
