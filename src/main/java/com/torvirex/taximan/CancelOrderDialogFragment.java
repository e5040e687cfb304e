/*
 * Reuses the outbound message dialog unchanged, adding no behaviour of its own.
 */
package com.torvirex.taximan;

public class CancelOrderDialogFragment extends NewOutboundMessageDialogFragment {
}
