/*
 * Once bound to PlayerService, asks the service through its LocalBinder to play the sound entry
 * robinhood_ding_elegant; disconnection is ignored.
 */
package com.torvirex.taximan.oldplot

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.torvirex.taximan.PlayerService

class PlotActivityOnCreateOnChangedClosure6x1 : ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as PlayerService.LocalBinder
        binder.getService().playSoundEntry("robinhood_ding_elegant")
    }
}
