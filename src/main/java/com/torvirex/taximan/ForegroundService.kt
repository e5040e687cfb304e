/*
 * Keeps a foreground location service running: it feeds fused location fixes into the Application
 * singleton and, on API 24+ with fine location permission, also parses raw NMEA GGA sentences into
 * a separate NMEA location. onCreate builds the request, the fused client and callback, a handler
 * thread and the NMEA pipe. onStartCommand then shows the notification and, on the app executor,
 * starts or stops fused updates according to the session's login status. Fused fixes arrive on the
 * main looper and pass through onNewLocation, which enriches their extras before handing them on.
 * The destroyed and requestingUpdates flags are shared between onDestroy and the executor task
 * under the service's own monitor.
 */
package com.torvirex.taximan

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import net.sf.marineapi.nmea.event.AbstractSentenceListener
import net.sf.marineapi.nmea.io.SentenceReader
import net.sf.marineapi.nmea.parser.DataNotAvailableException
import net.sf.marineapi.nmea.sentence.GGASentence

class ForegroundService : Service() {

    /**
     * True once the executor task has requested fused updates; onDestroy checks it to decide
     * whether removeLocationUpdates is needed.
     */
    var requestingUpdates = false
    val TAG = ForegroundService::class.java.simpleName
    private val CHANNEL_ID = "com.torvirex.taximan.notification.channel.main_notification"
    private lateinit var locationRequest: LocationRequest
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var serviceHandler: Handler
    private var handlerThread: HandlerThread? = null
    private var lastLocation : Location? = null
    /**
     * Wall-clock time of the previous fused fix, used as the divisor base for derived speed; it
     * starts at construction, so the first interval is measured from service creation.
     */
    private var lastTs = System.currentTimeMillis()
    private var lsBuilder: LocationSettingsRequest.Builder? = null
    private var nmeaListener: OnNmeaMessageListener? = null
    private var sentenceReader: SentenceReader? = null
    /**
     * Set under synchronized(this) in onDestroy and read under the same lock by the executor task,
     * so a request that runs after destruction is skipped instead of registering a callback nobody
     * removes.
     */
    private var destroyed = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Clears pending work before the handler's thread is quit.
        serviceHandler.removeCallbacksAndMessages(null)
        handlerThread?.quitSafely()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // The listener is only registered on API 24+ with permission; otherwise nmeaListener
            // stays null and let skips the removal.
            nmeaListener?.let { (getSystemService(LOCATION_SERVICE) as LocationManager).removeNmeaListener(it) }
        // Stops the reader's loop over the piped input.
        sentenceReader?.stop()
        stopForeground(true)
        // Same lock as the executor task in onStartCommand, so removal and request cannot
        // interleave.
        synchronized(this) {
            destroyed = true
            if (requestingUpdates)
                fusedLocationClient.removeLocationUpdates(locationCallback)
            requestingUpdates = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        createLocationRequest()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                onNewLocation(locationResult)
            }
        }

        // On a fresh instance handlerThread is null, so this always runs once and assigns the
        // lateinit serviceHandler that onDestroy uses.
        if (handlerThread == null || !handlerThread!!.isAlive) {
            handlerThread = HandlerThread(TAG)
            handlerThread!!.start()
            serviceHandler = Handler(handlerThread!!.looper)
        }
        val app = Application.getInstance()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                // Raw NMEA messages are piped into the sentence reader
                val out = PipedOutputStream()
                // Each NMEA line reported by the LocationManager is written as bytes into the
                // pipe, and the SentenceReader parses them from the connected input stream.
                nmeaListener = object : OnNmeaMessageListener {
                    override fun onNmeaMessage(message: String?, timestamp: Long) {
                        if (message != null) out.write(message.toByteArray())
                    }
                }
                locationManager.addNmeaListener(nmeaListener!!)
                val input = PipedInputStream()
                // Joins the two pipe ends; without it the reader has no source for the written
                // bytes.
                out.connect(input)
                val reader = SentenceReader(input)
                sentenceReader = reader
                // Only GGA sentences reach this listener; each yields a Location carrying latitude
                // and longitude only, stored as app.locationNMEA apart from the fused location.
                reader.addSentenceListener(object : AbstractSentenceListener<GGASentence?>() {
                    override fun sentenceRead(event: GGASentence?) {
                        if (event != null) {
                            try {
                                val latitude = event.position.latitude
                                val longitude = event.position.longitude
                                val nmeaLocation = Location("com.torvirex.taximan.NMEALocation")
                                nmeaLocation.latitude = latitude
                                nmeaLocation.longitude = longitude
                                app.locationNMEA = nmeaLocation
                            } catch (e: DataNotAvailableException) {
                                Log.d(TAG, "NMEA GGA, data not available: $event")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Runs for every non-null GGA sentence, including those whose position
                            // could not be read.
                            Application.getInstance().updateNmeaCounter()
                        }
                    }
                })
                reader.start()
            }
        }
    }

    /**
     * Asks for a fix about every 5000 ms, accepting them as often as every 3000 ms, at high
     * accuracy.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest.interval = 5000
        locationRequest.fastestInterval = 3000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Enriches a fused fix's extras with derived speed and bearing, timestamps, accuracy and a
     * source tag, then publishes it and keeps it as the base for the next fix.
     */
    private fun onNewLocation(lr: LocationResult) {
        // A result with no last location is dropped, with a toast only in debug builds.
        if (lr.lastLocation == null) {
            if (BuildConfig.DEBUG)
                Toast.makeText(Application.getInstance(),
                        "**** Not updating app location because of null location",
                        Toast.LENGTH_LONG).show()
            return
        }
        var location: Location? = lr.lastLocation
        if (location == null) return
        // Extras may be absent, and every later put needs a bundle.
        if (location.extras == null) {
            val fl = Bundle()
            location.extras = fl
        }
        val tsms = System.currentTimeMillis()
        // Seconds since the previous fix, e.g. 4000 ms gives 4.0.
        val delta = (tsms - lastTs) / 1000f
        lastTs = tsms
        // if cant get native speed
        if (!location.hasSpeed() && lastLocation != null) {
            val distance = lastLocation!!.distanceTo(location)
            // Distance over elapsed time in metres per second, e.g. 40 m over 4.0 s stores 10.0.
            location!!.extras!!.putFloat("speed_calculated", distance / delta)
        }
        // if cant get native bearing
        if (!location.hasBearing() && lastLocation != null) {
            // bearingTo returns -180 to 180; adding 360 and taking the remainder maps it to 0 to
            // 360, e.g. -90 becomes 270.
            val bearing = (lastLocation!!.bearingTo(location!!) + 360) % 360
            location!!.extras!!.putFloat("bearing_calculated", bearing)
        }
        // Age of the fix: current elapsed realtime minus the fix's own elapsed realtime stamp.
        val diffNanos = SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos
        Log.d(TAG, "Location update elapsed realtime nanos diff: $diffNanos")
        // internal_ts is a readable wall-clock string in a fixed zone, while ts below is Unix
        // seconds.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("Europe/Sofia")
        val currentDate = Date()
        location.extras!!.putString("internal_ts", sdf.format(currentDate))
        location.extras!!.putLong("ts", System.currentTimeMillis() / 1000)
        if (location.hasAccuracy()) location.extras!!.putFloat("accuracy", location.accuracy)
        // 1 indicates native source of data
        location.extras!!.putInt("source", 1)
        // Published before lastLocation moves on, so the next fix derives speed and bearing from
        // this one.
        Application.getInstance().setLocation(location)
        lastLocation = location
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        val notificationIntent = Intent(this, DashboardActivity::class.java)
        // Tapping the notification opens DashboardActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = this.getString(R.string.channel_name)
            val description = this.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(this.getText(R.string.notification_title))
                .setContentText(this.getText(R.string.notification_message))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setTicker(this.getText(R.string.ticker_text))
                .build()

        // Notification ID cannot be 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // On Q and later the overload taking a foreground service type is used.
            startForeground(1, notification, 8)
        } else {
            startForeground(1, notification)
        }
        val mainFgService = this
        // The session check and update request run off the calling thread on the app executor, so
        // they can finish after onStartCommand has returned.
        Application.getInstance().executor.execute {
            val session = Application.getInstance().session
            if (session != null) {
                val loginStatus = session.getInteger("login_status")
                // status 4 stops location updates
                if (loginStatus != null && loginStatus != 4) {

                    try {
                        synchronized(mainFgService) {
                            if (!mainFgService.destroyed) {
                                mainFgService.fusedLocationClient.requestLocationUpdates(mainFgService.locationRequest,
                                        mainFgService.locationCallback, Looper.getMainLooper())
                                Application.getInstance().requestingLocationUpdates.postValue(true)
                                mainFgService.requestingUpdates = true
                            }
                        }
                    } catch (ce: SecurityException) {
                        Application.getInstance().requestingLocationUpdates.postValue(false)
                        Log.e(TAG, "Lost location permission. Could not request updates. $ce")
                    }
                } else {
                    mainFgService.fusedLocationClient.removeLocationUpdates(mainFgService.locationCallback)
                    mainFgService.requestingUpdates = false
                    mainFgService.stopForeground(true)
                }
            } else {
                mainFgService.fusedLocationClient.removeLocationUpdates(mainFgService.locationCallback)
                mainFgService.requestingUpdates = false
                mainFgService.stopForeground(true)
            }
        }
        // Asks the system to recreate the service after it is killed; the intent is not read, so a
        // null intent on restart repeats the same flow.
        return Service.START_STICKY
    }
}
