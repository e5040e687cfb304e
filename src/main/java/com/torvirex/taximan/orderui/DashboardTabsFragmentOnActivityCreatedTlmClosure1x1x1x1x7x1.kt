/*
 * Plays a notification sound through the player service whenever the observed id set grows
 * compared with its previous value. Each growth binds the service again. Once connected, the sound
 * starts, the previous connection from this observer is unbound, and the new one is kept in
 * lastConnection.
 */
package com.torvirex.taximan.orderui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.fragment.app.FragmentActivity
import com.torvirex.taximan.Application
import com.torvirex.taximan.PlayerService
import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver

class DashboardTabsFragmentOnActivityCreatedTlmClosure1x1x1x1x7x1 internal constructor(private val activity: FragmentActivity) : MemoObserver<HashSet<Long>?> {
    // The connection of the last sound; it stays bound while that sound plays
    private var lastConnection: ServiceConnection? = null

    override fun onChanged(t: HashSet<Long>?, t_prev: HashSet<Long>?) {
        t?.let {
            val new = it.size
            val last = t_prev?.size ?: 0
            // Play a sound only when the set has grown
            if (new > 0 && (t_prev == null || new != last) && new > last) {
                activity.bindService(
                    Intent(Application.getInstance(), PlayerService::class.java),
                    object : ServiceConnection {
                        override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
                            val binder = serviceBinder as PlayerService.LocalBinder
                            val service = binder.getService()
                            service.playSoundEntry("robinhood_ding_elegant")
                            // The old connection is released only after the new one is connected,
                            // so this observer keeps the service bound between sounds.
                            lastConnection?.let { activity.unbindService(it) }
                            lastConnection = this
                        }

                        override fun onServiceDisconnected(name: ComponentName) {}

                    }, Context.BIND_AUTO_CREATE
                )
            }
        }
    }
}
