/*
 * Per-fragment ViewModel for the outbound message screen; it holds no state.
 */
package com.torvirex.taximan

import androidx.lifecycle.ViewModel

class OutboundCommunicationViewModel : ViewModel()
