package com.torvirex.taximan

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

/**
 * The app's run-time settings, one instance per process. Defaults come from BuildConfig;
 * Application.onCreate feeds the stored preferences, and every UpdateLocation reply's
 * "Settings" object goes through updateFromJSON.
 */
class SettingsRegistry private constructor(ctx: Context) {
    enum class MapImplementation { GOOGLEMAPS, OSM }

    private val context: Context = ctx.applicationContext ?: ctx
    private val prefs get() = (Application.getInstance() ?: context).let {
        it.getSharedPreferences(it.packageName + "_prefs", Context.MODE_PRIVATE)
    }

    var appTitle: String = ""
    var userId: Long = 0L
    var vehicleId: Long = 0L
    var carNumber: String = ""
    var extendedDashboardFeatures: Boolean = BuildConfig.EXTENDED_DASHBOARD_FEATURES
    var mapImplementation: MapImplementation = MapImplementation.OSM

    var multimessageSyncFeatures: Boolean = BuildConfig.MULTIMESSAGE_SYNC_FEATURES
        private set
    var popupNewOrderFromBackground: Boolean = false
        private set
    var minutesToArriveConfig: IntArray = MinutesToArriveConfig.parse(BuildConfig.MINUTES_TO_ARRIVE_CONFIG)
        private set
    /** Milliseconds the in-request cancel button stays visible. */
    var inRqCancelBtnVisibleTimeout: Int = BuildConfig.INRQ_CANCEL_BUTTON_VISIBLE_TIMEOUT
        private set
    /** Seconds a new order waits for an answer. */
    var orderTimeoutInterval: Int = BuildConfig.MAIN_TIMER_TIMEOUT
        private set
    /** Consecutive flagged location replies before the driver is warned; -1 never warns. */
    var locWarn: Int = 1
        private set
    var httpConnectionTimeout: Int = 7000
        private set
    var httpReadTimeout: Int = 15000
        private set
    // Exponential backoff of retried requests (ExponentialBackOff's own defaults)
    var ebInitialIntervalMillis: Int = 500
        private set
    var ebMaxElapsedTimeMillis: Int = 900000
        private set
    var ebMaxIntervalMillis: Int = 60000
        private set
    var ebMultiplier: Double = 1.5
        private set
    var ebRandomizationFactor: Double = 0.5
        private set
    /** Seconds between watchdog checks; 0 or less disables the watchdog. */
    var watchdogInterval: Long = if (BuildConfig.ENABLE_WATCHDOG) 60L else -1L
        private set

    private val mHasOnOffSwitch = MutableLiveData<Boolean>(BuildConfig.ONOFF_SWITCH)
    val hasOnOffSwitch: LiveData<Boolean> get() = mHasOnOffSwitch
    private val mSearchMethod = MutableLiveData<Int>()
    val searchMethod: LiveData<Int> get() = mSearchMethod

    private val mOsmServiceData: BehaviorSubject<Array<String>> =
            BehaviorSubject.createDefault(arrayOf(BuildConfig.OSM_TILE_PROVIDER_URL, BuildConfig.OSM_ROUTING_URL))
    /** [tile provider URL, routing URL] */
    val osmServiceData: Observable<Array<String>> get() = mOsmServiceData

    fun initWatchdogIntervalFromPrefs() {
        watchdogInterval = prefs.getLong("WatchdogInterval", watchdogInterval)
    }

    /** Applies the server's Settings keys that are present. */
    fun updateFromJSON(s: JSONObject) {
        fun bool(k: String) = s.getString(k).let { it == "1" || it.equals("true", true) }
        if (s.has("HttpConnectionTimeout")) httpConnectionTimeout = s.getInt("HttpConnectionTimeout")
        if (s.has("HttpReadTimeout")) httpReadTimeout = s.getInt("HttpReadTimeout")
        if (s.has("EbInitialIntervalMillis")) ebInitialIntervalMillis = s.getInt("EbInitialIntervalMillis")
        if (s.has("EbMaxElapsedTimeMillis")) ebMaxElapsedTimeMillis = s.getInt("EbMaxElapsedTimeMillis")
        if (s.has("EbMaxIntervalMillis")) ebMaxIntervalMillis = s.getInt("EbMaxIntervalMillis")
        if (s.has("EbMultiplier")) ebMultiplier = s.getDouble("EbMultiplier")
        if (s.has("EbRandomizationFactor")) ebRandomizationFactor = s.getDouble("EbRandomizationFactor")
        if (s.has("LocWarn")) locWarn = s.getInt("LocWarn")
        if (s.has("OrderTimeoutInterval")) orderTimeoutInterval = s.getInt("OrderTimeoutInterval")
        if (s.has("InRqCancelBtnVisibleTimeout")) inRqCancelBtnVisibleTimeout = s.getInt("InRqCancelBtnVisibleTimeout")
        if (s.has("MinutesToArriveConfig")) minutesToArriveConfig = MinutesToArriveConfig.parse(s.getString("MinutesToArriveConfig"))
        if (s.has("PopupNewOrderFromBackground")) popupNewOrderFromBackground = bool("PopupNewOrderFromBackground")
        if (s.has("MultimessageSyncFeatures")) multimessageSyncFeatures = bool("MultimessageSyncFeatures")
        if (s.has("HasOnOffSwitch")) mHasOnOffSwitch.postValue(bool("HasOnOffSwitch"))
        if (s.has("SearchMethod")) mSearchMethod.postValue(s.getInt("SearchMethod"))
        if (s.has("BrandingURL")) branding.postValue(s.getString("BrandingURL"))
        if (s.has("WatchdogInterval")) {
            watchdogInterval = s.getLong("WatchdogInterval")
            prefs.edit().putLong("WatchdogInterval", watchdogInterval).apply()
        }
        if (s.has("OsmTileProviderUrl") || s.has("OsmRoutingUrl")) {
            val cur = mOsmServiceData.value!!
            mOsmServiceData.onNext(arrayOf(s.optString("OsmTileProviderUrl", cur[0]), s.optString("OsmRoutingUrl", cur[1])))
        }
    }

    companion object {
        private var instance: SettingsRegistry? = null
        private val branding = MutableLiveData<String>("")

        @Synchronized
        fun on(ctx: Context): SettingsRegistry = instance ?: SettingsRegistry(ctx).also { instance = it }

        @JvmStatic
        fun getBrandingURL(): LiveData<String> = branding
    }
}
