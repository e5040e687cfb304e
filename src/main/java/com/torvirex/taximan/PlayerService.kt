/*
 * Plays sounds packaged in res/raw through one MediaPlayer and is reached by binding and calling
 * LocalBinder.getService. Each play request stops and resets the player, sets looping, loads the
 * sound by name and prepares it asynchronously; it starts once prepared. Looping playback also
 * schedules a stop after a timeout on a Handler. Every new request and onDestroy cancel any
 * pending stop first, so an old timeout cannot cut off a newer sound. getDefault supplies the
 * user's chosen sound name from default shared preferences.
 */
package com.torvirex.taximan

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.preference.PreferenceManager
import java.io.File

class PlayerService: Service() {
    val TAG: String = PlayerService::class.java.simpleName
    /**
     * One player is reused for every request and released in onDestroy, so it cannot be used after
     * the service is destroyed.
     */
    val mediaPlayer: MediaPlayer


    init {
        mediaPlayer = MediaPlayer()
    }

    private val binder = LocalBinder()

    private var stopHandler: Handler? = null
    private var stopTask: java.lang.Runnable? = null

    /**
     * Removing the pending runnable keeps a previous looping timeout from stopping a sound started
     * later.
     */
    private fun cancelStopTask() {
        stopTask?.let { stopHandler?.removeCallbacks(it) }
        stopTask = null
    }

    inner class LocalBinder : Binder() {
        fun getService(): PlayerService {
            return this@PlayerService
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelStopTask()
        mediaPlayer.release()
    }

    public fun playSoundEntry(soundEntry: String){
        cancelStopTask()
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.setLooping(false)

        play(soundEntry)
    }

    public fun playSoundEntryLooping(soundEntry: String, timeout: Long){
        cancelStopTask()
        doPlayLooping(soundEntry)
        // The stop runs on the calling thread's looper, or on the main looper if the caller has
        // none.
        val h = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        val task = object : java.lang.Runnable {
            override fun run() {
                // The task clears its own reference first, so a later cancelStopTask finds nothing
                // left to remove.
                stopTask = null
                mediaPlayer.stop()
            }
        }
        stopHandler = h
        stopTask = task
        h.postDelayed(task, timeout)
    }

    private fun doPlayLooping(soundEntry: String){
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.setLooping(true)

        play(soundEntry)
    }

    public fun playSoundEntryLooping(soundEntry: String){
        // With no timeout given, looping stops after the build-configured maximum duration.
        playSoundEntryLooping(soundEntry, BuildConfig.LOOP_SOUND_MAX_DURATION.toLong())
    }

    public fun getDefault(): String{
        val prefs = PreferenceManager.getDefaultSharedPreferences(this);
        val defaultSound = getResources().getString(R.string.notifications_sound_default)
        // The stored sound name is returned, or the default string resource when none is set; a
        // null result becomes "".
        val sound: String? = prefs.getString("notifications_sound", defaultSound);

        return sound ?: ""
    }

    fun play(name: String){
        mediaPlayer.setDataSource(applicationContext, Uri.parse("android.resource://" + getPackageName() + "/raw/" + name))

        val f = File(Uri.parse("android.resource://" + getPackageName() + "/raw/" + name).path)

        val exists = f.exists()

        // prepareAsync returns at once; playback begins in the prepared listener, not in this
        // method.
        mediaPlayer.prepareAsync()
        mediaPlayer.setOnPreparedListener { mp ->
            mp?.start()
        }
    }
}
