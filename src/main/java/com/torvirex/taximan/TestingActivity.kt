/*
 * A test screen that binds to PlayerService and, once connected, lets the user loop the sound
 * chosen in a spinner and stop it. The click listeners are attached only in onServiceConnected, so
 * the buttons do nothing until the binding completes.
 */
package com.torvirex.taximan

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity

class TestingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testing)
        val btnPlay:Button = findViewById<Button>(R.id.btnPlay)
        val btnStop:Button = findViewById<Button>(R.id.btnStop)
        val spnSounds:Spinner = findViewById<Spinner>(R.id.spnSounds1)
        val soundEntryValues:Array<String>  = resources.getStringArray(R.array.sound_entry_values)
        var con:ServiceConnection = object:ServiceConnection {

            override fun onServiceDisconnected(name: ComponentName?) {

            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The cast holds only when the bound service returns its LocalBinder within the
                // same process.
                var binder = service as PlayerService.LocalBinder
                var playerService = binder.getService()
                btnPlay.setOnClickListener {
                    // The spinner position indexes sound_entry_values, so the spinner's entries
                    // must match that array in order and length.
                    var soundEntry = soundEntryValues[spnSounds.selectedItemPosition]
                    playerService.playSoundEntryLooping(soundEntry)
                }
                btnStop.setOnClickListener {
                    // Stops the service's player directly instead of through a service method.
                    playerService.mediaPlayer.stop()
                }
            }
        }
        bindService(Intent(this, PlayerService::class.java), con, Context.BIND_AUTO_CREATE)

    }
}
