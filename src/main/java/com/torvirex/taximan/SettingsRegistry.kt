/*
 * Holds the process-wide run-time settings in one instance that on(ctx) creates lazily. Fields
 * start from BuildConfig or fixed values, and updateFromJSON overwrites only the keys a reply
 * carries. Plain fields are read directly. The on/off switch, the search method and the branding
 * URL are published as LiveData through postValue, so any thread may update them. The OSM URLs go
 * out through an RxJava BehaviorSubject that replays its current pair to each new subscriber. Only
 * watchdogInterval is stored, and initWatchdogIntervalFromPrefs reads it back.
 */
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

    /**
     * Keeps the application context, so the singleton never holds an Activity; ctx itself is used
     * only when that is null.
     */
    private val context: Context = ctx.applicationContext ?: ctx
    /**
     * Evaluated on every access and prefers the Application instance. The file is the package name
     * plus "_prefs", e.g. "com.torvirex.taximan_prefs".
     */
    private val prefs get() = (Application.getInstance() ?: context).let {
        it.getSharedPreferences(it.packageName + "_prefs", Context.MODE_PRIVATE)
    }

    var appTitle: String = ""
    var userId: Long = 0L
    var vehicleId: Long = 0L
    var carNumber: String = ""
    var extendedDashboardFeatures: Boolean = BuildConfig.EXTENDED_DASHBOARD_FEATURES
    var mapImplementation: MapImplementation = MapImplementation.GOOGLEMAPS

    var multimessageSyncFeatures: Boolean = BuildConfig.MULTIMESSAGE_SYNC_FEATURES
        private set
    var popupNewOrderFromBackground: Boolean = false
        private set
    /**
     * A "minutesToArriveConfig" string from the server replaces the whole array, parsed the same
     * way.
     */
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
    /**
     * Has no initial value, so observers are not called until the first "searchMethod" key
     * arrives.
     */
    private val mSearchMethod = MutableLiveData<Int>()
    val searchMethod: LiveData<Int> get() = mSearchMethod

    /**
     * createDefault ensures the subject always has a value, which the !! in updateFromJSON relies
     * on.
     */
    private val mOsmServiceData: BehaviorSubject<Array<String>> =
            BehaviorSubject.createDefault(arrayOf(BuildConfig.OSM_TILE_PROVIDER_URL, BuildConfig.OSM_ROUTING_URL))
    /** [tile provider URL, routing URL] */
    val osmServiceData: Observable<Array<String>> get() = mOsmServiceData

    fun initWatchdogIntervalFromPrefs() {
        // A stored value wins; with none stored, the current value (BuildConfig-based) stays.
        watchdogInterval = prefs.getLong("watchdogInterval", watchdogInterval)
    }

    /** Applies the server's Settings keys that are present (each named as the value it sets). */
    fun updateFromJSON(s: JSONObject) {
        // Only "1" or "true" in any letter case count as true; "0", "yes" or "" give false.
        // getString coerces a JSON boolean true to "true".
        fun bool(k: String) = s.getString(k).let { it == "1" || it.equals("true", true) }
        // Keys are applied in this order. A value that getInt, getLong or getDouble cannot coerce
        // throws JSONException out of the method, so earlier keys stay applied and later ones are
        // skipped.
        if (s.has("httpConnectionTimeout")) httpConnectionTimeout = s.getInt("httpConnectionTimeout")
        if (s.has("httpReadTimeout")) httpReadTimeout = s.getInt("httpReadTimeout")
        if (s.has("ebInitialIntervalMillis")) ebInitialIntervalMillis = s.getInt("ebInitialIntervalMillis")
        if (s.has("ebMaxElapsedTimeMillis")) ebMaxElapsedTimeMillis = s.getInt("ebMaxElapsedTimeMillis")
        if (s.has("ebMaxIntervalMillis")) ebMaxIntervalMillis = s.getInt("ebMaxIntervalMillis")
        if (s.has("ebMultiplier")) ebMultiplier = s.getDouble("ebMultiplier")
        if (s.has("ebRandomizationFactor")) ebRandomizationFactor = s.getDouble("ebRandomizationFactor")
        if (s.has("locWarn")) locWarn = s.getInt("locWarn")
        if (s.has("orderTimeoutInterval")) orderTimeoutInterval = s.getInt("orderTimeoutInterval")
        if (s.has("inRqCancelBtnVisibleTimeout")) inRqCancelBtnVisibleTimeout = s.getInt("inRqCancelBtnVisibleTimeout")
        if (s.has("minutesToArriveConfig")) minutesToArriveConfig = MinutesToArriveConfig.parse(s.getString("minutesToArriveConfig"))
        if (s.has("popupNewOrderFromBackground")) popupNewOrderFromBackground = bool("popupNewOrderFromBackground")
        if (s.has("multimessageSyncFeatures")) multimessageSyncFeatures = bool("multimessageSyncFeatures")
        // postValue hands the value to the main thread later. Several posts before that dispatch
        // deliver only the last one.
        if (s.has("hasOnOffSwitch")) mHasOnOffSwitch.postValue(bool("hasOnOffSwitch"))
        if (s.has("searchMethod")) mSearchMethod.postValue(s.getInt("searchMethod"))
        // branding lives in the companion, so getBrandingURL reaches it without a context or an
        // instance.
        if (s.has("brandingURL")) branding.postValue(s.getString("brandingURL"))
        if (s.has("watchdogInterval")) {
            watchdogInterval = s.getLong("watchdogInterval")
            // Stored so that initWatchdogIntervalFromPrefs restores the server's value after a
            // restart; apply writes asynchronously.
            prefs.edit().putLong("watchdogInterval", watchdogInterval).apply()
        }
        // Either key alone is enough. The missing one keeps its current entry: only osmRoutingUrl
        // gives [current tile URL, new routing URL]. A new array is emitted, so subscribers always
        // get a whole pair.
        if (s.has("osmTileProviderUrl") || s.has("osmRoutingUrl")) {
            val cur = mOsmServiceData.value!!
            mOsmServiceData.onNext(arrayOf(s.optString("osmTileProviderUrl", cur[0]), s.optString("osmRoutingUrl", cur[1])))
        }
    }

    companion object {
        private var instance: SettingsRegistry? = null
        private val branding = MutableLiveData<String>("")

        /**
         * Locks the companion, so concurrent first calls create one instance. Only the first
         * caller's ctx is used; later ones are ignored.
         */
        @Synchronized
        fun on(ctx: Context): SettingsRegistry = instance ?: SettingsRegistry(ctx).also { instance = it }

        @JvmStatic
        fun getBrandingURL(): LiveData<String> = branding
    }
}
