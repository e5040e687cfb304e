/*
 * Failure callback for the outbound message dialog that shows a long toast on the given activity,
 * telling the user there is currently no connection to the system and asking them to try again.
 */
package com.torvirex.taximan.orderui

import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.torvirex.taximan.NewOutboundMessageDialogFragment

class OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x4x2(val activity: FragmentActivity) : NewOutboundMessageDialogFragment.FailCallback() {
        override fun onFailure() {
            Toast.makeText(
                activity, "В момента няма връзка със системата. Моля опитайте отново.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
