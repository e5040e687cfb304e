package com.torvirex.taximan.orderui

import android.widget.Button
import androidx.fragment.app.Fragment
import com.torvirex.taximan.MinutesToArriveConfig
import com.torvirex.taximan.R

/** Labels the last minutes button "more than" the fourth configured value, e.g. "10+ min", while its value is the fifth. */
class ConfirmGT10MinCallback : Util.SimpleResultCallback<Button, Fragment> {
    override fun onResult(v: Button, f: Fragment) {
        val c = MinutesToArriveConfig.getInstance().getConfig()
        if (c.size > 4) {
            v.text = "${c[3]}+ ${f.resources.getString(R.string.minute_short)}"
        }
    }

    override fun onFinished() {}
}
