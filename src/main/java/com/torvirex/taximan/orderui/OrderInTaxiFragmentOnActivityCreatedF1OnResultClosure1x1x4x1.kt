/*
 * Success callback for the outbound message dialog that does nothing, so a successful send gives
 * no feedback here.
 */
package com.torvirex.taximan.orderui

import com.torvirex.taximan.NewOutboundMessageDialogFragment

class OrderInTaxiFragmentOnActivityCreatedF1OnResultClosure1x1x4x1 : NewOutboundMessageDialogFragment.SuccessCallback() {
        override fun onSuccess() {

        }
    }
