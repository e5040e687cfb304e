/*
 * A bound service that runs a periodic check on the app's shared scheduled executor while started.
 * Each tick marks location updates as requested or not, depending on whether the last location is
 * under a minute old. It also scans running services for either foreground location service; if
 * neither runs but saved preferences show the user logged in and in service, it marks updates as
 * off. start and stop both hop onto the executor and guard the single watchdogFuture with lock.
 */
package com.torvirex.taximan

import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.Binder
import android.os.IBinder
import android.os.SystemClock
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class WatchdogService : Service() {
    /**
     * Handle of the periodic task; null or cancelled means the watchdog is stopped.
     */
    private var watchdogFuture:ScheduledFuture<*>? = null
    private val lock = Object()
    companion object {
    }
    private val binder = LocalBinder()
    /**
     * Every client gets the same LocalBinder, which hands out this service instance directly.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    public fun restart() {
        stop()
        // stop's task is queued before start's; start then schedules again only if it sees
        // watchdogFuture null or cancelled.
        start()
    }
    public fun start() {
        Application.getInstance().getSTPExecutor().execute {
            // Interval in seconds from settings. Missing settings give -1, and zero or less
            // disables the watchdog; 30 means a check every 30 seconds.
            val wi = Application.getInstance().getSettings()?.watchdogInterval ?: -1L
            if (wi <= 0L) {
                return@execute
            }
            synchronized(lock) {
                // Returning while a live future exists stops a second start from scheduling a
                // duplicate task.
                watchdogFuture?.let {
                    if (!it.isCancelled) {
                        return@execute
                    }
                }
                // The initial delay is zero, so the first check runs at once.
                watchdogFuture = Application.getInstance().getSTPExecutor().scheduleAtFixedRate({
                    try {
                        var loc = Application.getInstance().getLocation()
                        // 60*1000000000 ns is 60 seconds; a fix taken 90 seconds ago posts false,
                        // one taken 10 seconds ago posts true.
                        if (SystemClock.elapsedRealtimeNanos() - loc.getElapsedRealtimeNanos() > 60*1000000000L) {
                            Application.getInstance().getRequestingLocationUpdates().postValue(false)
                        } else {
                            Application.getInstance().getRequestingLocationUpdates().postValue(true)
                        }
                        var manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                        var found = false
                        // Integer.MAX_VALUE asks for every entry the system will return.
                        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                            if(ForegroundServiceLM::class.java.name == service.service.className) {
                                found = true
                                break;
                            }
                            if(ForegroundService::class.java.name == service.service.className) {
                                found = true
                                break;
                            }
                        }
                        if(!found) {
                            val app = Application.getInstance()
                            val prefs: SharedPreferences = app.getSharedPreferences(app.getPackageName()+"_prefs", 0)
                            val wasLoggedIn = prefs.getBoolean("LoggedIn", false)
                            // InService defaults to true and LoggedIn to false, so a missing login
                            // flag suppresses the signal while a missing in-service flag does not.
                            val wasActive = prefs.getBoolean("InService", true)
                            if(wasLoggedIn && wasActive) {
                                Application.getInstance().getRequestingLocationUpdates().postValue(false)
                            }
                        }
                    } catch (t:Throwable) {
                        // A fixed-rate task stops repeating once a run throws, so every Throwable
                        // is caught to keep later ticks running.
                        t.printStackTrace()
                    }

                }, 0, wi, TimeUnit.SECONDS)
            }

        }
    }
    public fun stop() {
        Application.getInstance().getSTPExecutor().execute {
            synchronized(lock) {
                // cancel(true) also interrupts a tick that is running.
                watchdogFuture?.cancel(true)
                watchdogFuture = null
            }
        }
    }
    fun isStarted():Boolean {
        watchdogFuture?.let {
            // True only while a future exists and has not been cancelled.
            if(!it.isCancelled) return  true
        }
        return false
    }

    inner class LocalBinder : Binder() {
        fun getService() : WatchdogService = this@WatchdogService
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY
    }
}
