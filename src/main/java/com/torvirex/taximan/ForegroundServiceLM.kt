/*
 * Keeps a foreground notification up while feeding GPS fixes from the platform LocationManager
 * into Application.setLocation. onStartCommand posts the notification, then on the application
 * executor either starts GPS updates or, when the session has no login status or it is 4, removes
 * them and leaves the foreground. onNewLocation enriches each fix's extras before handing it on.
 * destroyed and requestingUpdates are set under the service's monitor in both onDestroy and the
 * executor task.
 */
package com.torvirex.taximan

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

/**
 * ForegroundService's twin (preference location_source "2"): the same foreground notification,
 * with fixes from the platform LocationManager's GPS provider instead of the fused provider.
 */
class ForegroundServiceLM : Service() {

    var requestingUpdates = false
    private var destroyed = false
    val TAG = ForegroundServiceLM::class.java.simpleName
    private val CHANNEL_ID = "com.torvirex.taximan.notification.channel.main_notification"
    private lateinit var locationManager: LocationManager
    private var lastLocation: Location? = null
    /**
     * Start of the first interval; each fix replaces it with its own arrival time.
     */
    private var lastTs = System.currentTimeMillis()
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            onNewLocation(location)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
    }

    override fun onDestroy() {
        stopForeground(true)
        // The executor task checks destroyed under the same monitor, so updates are either never
        // registered or removed here.
        synchronized(this) {
            destroyed = true
            if (requestingUpdates)
                locationManager.removeUpdates(locationListener)
            requestingUpdates = false
        }
    }

    private fun onNewLocation(location: Location) {
        // extras can be null on a Location, and every put below needs a Bundle.
        if (location.extras == null) location.extras = Bundle()
        val tsms = System.currentTimeMillis()
        // Seconds since the previous fix by wall clock; for example, 5000 ms gives 5.0.
        val delta = (tsms - lastTs) / 1000f
        lastTs = tsms
        // Skipped on the first fix, when there is no earlier location to measure from.
        lastLocation?.let {
            // if cant get native speed / bearing
            if (!location.hasSpeed()) location.extras!!.putFloat("speed_calculated", it.distanceTo(location) / delta)
            // bearingTo gives -180..180 degrees; adding 360 and taking the remainder maps it to
            // 0..360, so -90 becomes 270.
            if (!location.hasBearing()) location.extras!!.putFloat("bearing_calculated", (it.bearingTo(location) + 360) % 360)
        }
        location.extras!!.putLong("ts", System.currentTimeMillis() / 1000)
        if (location.hasAccuracy()) location.extras!!.putFloat("accuracy", location.accuracy)
        // 1 indicates native source of data
        location.extras!!.putInt("source", 1)
        Application.getInstance().setLocation(location)
        lastLocation = location
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        val notificationIntent = Intent(this, DashboardActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, this.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = this.getString(R.string.channel_description)
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(this.getText(R.string.notification_title))
                .setContentText(this.getText(R.string.notification_message))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setTicker(this.getText(R.string.ticker_text))
                .build()

        // Notification ID cannot be 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the three-argument form also passes a foreground service type.
            startForeground(1, notification, 8)
        } else {
            startForeground(1, notification)
        }
        val mainFgService = this
        // The session lookup and the update request run off the main thread; fixes are still
        // delivered on the main looper.
        Application.getInstance().executor.execute {
            val loginStatus = Application.getInstance().session?.getInteger("login_status")
            // status 4 stops location updates
            if (loginStatus != null && loginStatus != 4) {
                try {
                    synchronized(mainFgService) {
                        if (!mainFgService.destroyed) {
                            // A fix is requested every 5000 ms, with no minimum distance.
                            mainFgService.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0f,
                                    mainFgService.locationListener, Looper.getMainLooper())
                            Application.getInstance().requestingLocationUpdates.postValue(true)
                            mainFgService.requestingUpdates = true
                        }
                    }
                } catch (ce: SecurityException) {
                    Application.getInstance().requestingLocationUpdates.postValue(false)
                    Log.e(TAG, "Lost location permission. Could not request updates. $ce")
                }
            } else {
                // A login status of 4, or none at all, removes the updates and takes the
                // notification down; the service itself is not stopped.
                mainFgService.locationManager.removeUpdates(mainFgService.locationListener)
                mainFgService.requestingUpdates = false
                mainFgService.stopForeground(true)
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY
    }
}
