/*
 * Observer that parses "yyyy-MM-dd HH:mm:ss" strings and shows them through Util.formatDate; null
 * or unparseable input leaves the text unchanged.
 */
package com.torvirex.taximan.orderui

import android.widget.TextView
import androidx.lifecycle.Observer
import java.text.DateFormat
import java.text.SimpleDateFormat

class OrderDetailsFragmentOnActivityCreatedOnResultClosure1x2x1 internal constructor(private val view: TextView) : Observer<String> {
    override fun onChanged(t: String?) {
        t?.let {
            // A new formatter is made on each call and uses the default locale and time zone.
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val d = df.parse(it)
                view.text = Util.formatDate(d!!)
            } catch (t: Throwable) {
                // no op
            }

        }
    }
}
