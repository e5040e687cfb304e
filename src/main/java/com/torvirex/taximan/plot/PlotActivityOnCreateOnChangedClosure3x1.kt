/*
 * Once bound to the player service, plays the named sound entry through the local binder's
 * service. The cast assumes the binder is a PlayerService.LocalBinder and throws otherwise.
 */
package com.torvirex.taximan.plot

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.torvirex.taximan.PlayerService

class PlotActivityOnCreateOnChangedClosure3x1 : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as PlayerService.LocalBinder
        val playerService = binder.getService()
        playerService.playSoundEntry("robinhood_ding_elegant")
    }

    override fun onServiceDisconnected(name: ComponentName?) {}
}
