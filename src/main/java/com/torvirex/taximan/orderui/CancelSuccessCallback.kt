/*
 * Success handler for the cancel dialog; it takes no action on success.
 */
package com.torvirex.taximan.orderui

import com.torvirex.taximan.NewOutboundMessageDialogFragment

class CancelSuccessCallback : NewOutboundMessageDialogFragment.SuccessCallback() {
    override fun onSuccess() {
    }
}
