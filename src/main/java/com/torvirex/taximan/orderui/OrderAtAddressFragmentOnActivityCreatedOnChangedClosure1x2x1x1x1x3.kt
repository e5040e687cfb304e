/*
 * Makes a button open RegionPickActivity for a result tagged RQCODE_REGION_PICKED. Because the
 * activity starts the request, the result goes to the activity's onActivityResult.
 */
package com.torvirex.taximan.orderui

import android.content.Intent
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.regionui.RegionPickActivity

class OrderAtAddressFragmentOnActivityCreatedOnChangedClosure1x2x1x1x1x3(private val activity : FragmentActivity
) : Util.SimpleResultCallback<Button, Fragment> {
    override fun onFinished() {
    }

    override fun onResult(v: Button, f: Fragment) {
        v.setOnClickListener {
            val intent = Intent(activity, RegionPickActivity::class.java)
            activity.startActivityForResult(intent, OrderAtAddressFragment.RQCODE_REGION_PICKED)
        }
    }
}
