/*
 * Activity that only shows the outbound communication layout and holds no other logic.
 */
package com.torvirex.taximan

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class OutboundCommunicationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound_communication)
    }
}
