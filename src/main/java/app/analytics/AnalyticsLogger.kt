/*
 * Turns SDK events and screen changes into Firebase Analytics events and user properties, also
 * appending each handled event to a dated text file and passing its name to promotions. The
 * constructor builds the filter set of accepted event names, sets up the analytics user, starts
 * the advertising-id fetch and the app-instance-id callback, and fills the class-to-screen-name
 * map. onEvent filters by that set and hands accepted events to handleEvent, which writes the
 * file, builds a Bundle from the event extras and picks per-event properties. logScreenView
 * resolves a class name through the map, and the logging callbacks feed Crashlytics or
 * handleEvent.
 */
package app.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import app.eula.EulaDialogFragment
import app.welcome.WelcomeFragment
import app.login.LoginFragment
import app.auth.ui.EnterEmailFragment
import app.auth.ui.EnterPasswordFragment
import app.scanner.ResultsFragment
import app.calibration.CalibrationDialogFragment
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot.ConnectCyteriaFragment
import disconnected.DisconnectedFragment
import app.error.SomethingWentWrongFragment
import setup.VideoSetupFragment
import setup.AnimatedSetupFragment
import setup.ConnectionFragment
import setup.WarrantyFragment
import settings.SettingsFragment
import app.tutorials.TutorialsFragment
import app.support.SupportDialogFragment
import app.support.SupportSummaryFragment
import app.legal.LegalFragment
import app.debug.RecordingsFragment
import app.debug.DebugSettingsFragment
import app.listeners.VideoFragment
import app.account.MyAccountFragment
import app.purchase.MyPurchasesFragment
import app.connection.ConnectionInfoFragment
import app.wifisetup2.PreEnterSsidFragment
import app.wifisetup2.EnterSsidFragment
import app.raltedex.RalteDexFragment
import app.qrscan.QrScannerFragment
import unsupported.CyteriaNotSupportedDialogFragment
import wifierror.SomethingHappenedFragment
import app.ui.fragment.SetupFragment
import app.wifisetup.reconnect.WifiReconnectSetupFragment
import cyteria.unavailable.CyteriaUnavailableFragment
import app.wifisetup.CyteriaDisconnectedFragment
import app.monitor.BatteryMonitor
import app.promo.PromoManager
import app.heap.PrefsUtil
import app.util.WallTypeLabels
import app.util.FileModifiedComparator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor
import com.ixlanor.ai.sdk.cyteria.ILogger
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes
import com.ixlanor.ai.sdk.cyteria.events.EventHandler
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent
import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * Property initializers run in declaration order before the init block, so userId and startTime
 * already hold values when init calls setUserId and when listeners later read them.
 */
public class AnalyticsLogger(
    context: Context,
    private val batteryMonitor: BatteryMonitor,
    service: ExecutorService,
) : EventHandler.ICyteriaEventListener, ILogger.LogListener {
    /**
     * Event names onEvent lets through: the fixed list built in init plus one "<WallType
     * name>Selected" entry for each WallTypes value.
     */
    private val eventNames: HashSet<String>
    @JvmField
    val firebaseAnalytics: FirebaseAnalytics
    private val crashlytics = FirebaseCrashlytics.getInstance()
    /**
     * handleEvent casts this to PromoManager and iterates its events, so it must be set to a
     * PromoManager before any event is handled.
     */
    public var dispatcher: Marker? = null

    @JvmField
    var advertisingId: String? = null

    /**
     * Keys are mostly canonical class names, plus a few plain strings such as "GuidanceWallType"
     * or string-resource text. Values are the display names sent as SCREEN_NAME.
     */
    private var screenNames: HashMap<String, String>? = null

    @JvmField
    var screenName: String? = null

    /**
     * Falls back to Build.SERIAL when Settings.Secure returns null for ANDROID_ID.
     */
    @JvmField
    val userId: String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    ) ?: Build.SERIAL

    @JvmField
    var connectTime = 0L
    @JvmField
    var serialNumber: String? = null
    @JvmField
    var vendorProductId: String? = null
    @JvmField
    var cyteriaStatus: String? = null

    @JvmField
    val startTime = System.currentTimeMillis()

    public fun lookupScreenName(className: String): String? {
        return screenNames?.get(className)
    }

    /**
     * Lazily stores "Unavailable" on first read while no status has been set, so callers always
     * get a non-null string.
     */
    public fun getCyteriaStatus(): String {
        if (cyteriaStatus == null) {
            cyteriaStatus = "Unavailable"
        }
        return cyteriaStatus!!
    }

    init {
        val Events = arrayOf(
            "onScannerTaskStarting",
            "onCalibrationTaskStarting",
            "onCalibrationTaskStartFailed",
            "onCyteriaStartCalibrationResult",
            "onCalibrationFinished",
            "onCalibrationCanceled",
            "onScannerTaskStopping",
            "onScannerTaskCleanup",
            "onScannerTaskPause",
            "onScannerTaskResume",
            "onUsbDeviceInserted",
            "onUsbPermissionDenied",
            "onUsbDeviceDisconnected",
            "onUsbPermissionGranted",
            "onThresholdChanged",
            "onConfigChanged",
            "onGetProfile",
            "onSetProfileStart",
            "onSetProfileSuccess",
            "onSetProfileFailed",
            "onAutoStartStopNative",
            "onAutoStartStartNative",
            "onCyteriaSDKCleanup",
            "onCyteriaSDKInit",
            "onSDKNativeStopResult",
            "onSDKNativeStartResult",
            "onSDKNativeDisconnectResult",
            "onCyteriaConnectionFailed",
            "onFwDownloadFailed",
            "onOSUsbConnectionFailed",
            "onDBExtractError",
            "onSDKNativeConnectResult",
            "onSDKNativeTrace",
            "onSDKInitializeEx",
            "onGotCyteriaStatus",
            //WifiSetup
            "onConnectWiFiSuccessful",
            "onConnectWiFiFailure",
            "onWiFiConnectApp_GetFileDescriptor",
            "onWiFiConnectOTA_CheckFWVersion",
            "onWiFiConnectApp_GetIDReceived",
            "onWiFiConnectApp_GetBatteryReceived",
            "onWiFiConnectApp_GetIDParsed",
            "onWiFiConnectApp_GetIDBatteryParameters",
            "onWiFiConnectSDK_SocketTimeout",
            "onWiFiConnectApp_OpenSocket",
            "onWiFiConnectApp_CloseSocket",
            "onWiFiConnectOTA_Revert2Factory",
            "onWiFiConnectOTA_OTAStart",
            "onWiFiConnectOTA_OTAFinish",
            "onWiFiConnectOTA_OTAFailure",
            "onESPTrace",
            //WifiDisconnect
            "onWiFiDisconnect_CfgCleanup",
            "onWiFiDisconnect_OSEvent",
            "onESPBatteryLog",
            "onWiFiSetup_ConnectAttempt",
        )
        // Spreads the array into a set so the contains check in onEvent is a hash lookup.
        eventNames = HashSet(Arrays.asList(*Events))
        for (wallType in WallTypes.values()) {
            eventNames.add(wallType.name + "Selected")
        }

        // has_sensor starts from the stored HAS_SENSOR preference ("false" if absent), and the
        // onUsbPermissionGranted branch in handleEvent later sets it to "true".
        firebaseAnalytics = FirebaseAnalytics.getInstance(context).apply {
            setUserId(userId)
            setUserProperty("is_debug", "false")
            setUserProperty(
                "has_sensor",
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HAS_SENSOR", false).toString()
            )
            setUserProperty("Build_number", "A")
        }

        // Daily analytics logs go to AnalyticsLogs in the app's external files folder.
        WallTypeLabels.logDirectory = File(context.getExternalFilesDir(null), "AnalyticsLogs").apply { mkdirs() }

        // Runs on the supplied executor, so the constructor does not wait for the advertising id.
        service.submit(AdvertisingIdFetcher(context, this))

        // TaskResultListener fills Crashlytics keys once Firebase returns the app instance id.
        firebaseAnalytics.appInstanceId.addOnCompleteListener(TaskResultListener(this))

        // screenNames is declared null, so during construction this branch always runs and the map
        // is built once per instance.
        if (screenNames == null) {
            screenNames = HashMap()

            screenNames!![EulaDialogFragment::class.java.canonicalName] =
                context.getString(R.string.eula)
            screenNames!![WelcomeFragment::class.java.canonicalName] =
                context.getString(R.string.title_welcome)
            screenNames!![LoginFragment::class.java.canonicalName] =
                context.getString(R.string.get_started)
            screenNames!![context.getString(R.string.title_login_choose_account)] =
                context.getString(R.string.title_login_choose_account)
            screenNames!![EnterEmailFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_create_account_email)
            screenNames!![EnterPasswordFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_create_account_password)
            screenNames!![context.getString(R.string.screen_name_create_account_verify)] =
                context.getString(R.string.screen_name_create_account_verify)
            screenNames!![context.getString(R.string.screen_name_create_account_verified)] =
                context.getString(R.string.screen_name_create_account_verified)
            // Sign-in screens
            screenNames!![com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_sign_in_email)
            screenNames!![com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_sign_in_password)
            screenNames!![context.getString(R.string.screen_name_sign_in_verify)] =
                context.getString(R.string.screen_name_sign_in_verify)
            screenNames!![context.getString(R.string.screen_name_sign_in_verified)] =
                context.getString(R.string.screen_name_sign_in_verified)
            screenNames!![RegistrationFragment::class.java.canonicalName] =
                context.getString(R.string.title_registration)
            screenNames!![PlaceOfPurchaseFragment::class.java.canonicalName] =
                context.getString(R.string.title_placeofpurchase)
            screenNames!![ResultsFragment::class.java.canonicalName] =
                context.getString(R.string.title_scanner)
            screenNames!![CalibrationDialogFragment::class.java.canonicalName] =
                context.getString(R.string.title_calibration)
            screenNames!!["GuidanceWallType"] = context.getString(R.string.title_guidance_wall)
            screenNames!!["GuidanceScanMode"] = context.getString(R.string.title_guidance_scan)
            screenNames!!["GuidanceCalibration"] =
                context.getString(R.string.title_guidance_calibration)
            screenNames!![ConnectCyteriaFragment::class.java.canonicalName] =
                context.getString(R.string.title_connect_cyteria)
            screenNames!![DisconnectedFragment::class.java.canonicalName] =
                context.getString(R.string.title_cyteria_disconnected)
            screenNames!![SomethingWentWrongFragment::class.java.canonicalName] =
                context.getString(R.string.title_something_went_wrong)
            screenNames!![VideoSetupFragment::class.java.canonicalName] =
                context.getString(R.string.title_setup1)
            screenNames!![AnimatedSetupFragment::class.java.canonicalName] =
                context.getString(R.string.title_setup2)
            screenNames!![ConnectionFragment::class.java.canonicalName] =
                context.getString(R.string.title_setup3)
            screenNames!![WarrantyFragment::class.java.canonicalName] =
                context.getString(R.string.setup_warranty_title)
            screenNames!![SettingsFragment::class.java.canonicalName] =
                context.getString(R.string.title_menu)
            screenNames!![TutorialsFragment::class.java.canonicalName] =
                context.getString(R.string.title_tutorials)
            screenNames!![SupportDialogFragment::class.java.canonicalName] =
                context.getString(R.string.title_help)
            screenNames!![SupportSummaryFragment::class.java.canonicalName] =
                context.getString(R.string.title_help_summary)
            screenNames!![LegalFragment::class.java.canonicalName] =
                context.getString(R.string.title_legal)
            screenNames!![RecordingsFragment::class.java.canonicalName] =
                context.getString(R.string.recordings)
            screenNames!![DebugSettingsFragment::class.java.canonicalName] =
                context.getString(R.string.debug)
            screenNames!![VideoFragment::class.java.canonicalName] =
                context.getString(R.string.title_video)
            screenNames!![MyAccountFragment::class.java.canonicalName] =
                context.getString(R.string.settings_account)
            screenNames!![MyPurchasesFragment::class.java.canonicalName] =
                context.getString(R.string.settings_purchases)
            screenNames!![ConnectionInfoFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_choose_cyteria)
            screenNames!![QrScannerFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_qr_scan_instructions)
            screenNames!![PreEnterSsidFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_is_this_your_cyteria)
            screenNames!![EnterSsidFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_enter_cyteria_id)
            screenNames!![RalteDexFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_pairing_animation_progress)
            screenNames!![ConnectionInfoFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_switch_cyteria)
            screenNames!![QrScannerFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_qr_scanner)
            screenNames!![app.wireless.error.SomethingWentWrongFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_something_went_wrong)
            screenNames!![CyteriaUnavailableFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_cyteria_unavailable)
            screenNames!![CyteriaDisconnectedFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_cyteria_is_disconnected)
            screenNames!!["app.connected.AlreadyConnectedFragment"] =
                context.getString(R.string.screen_name_already_connected)
            screenNames!![CyteriaNotSupportedDialogFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_cyteria_not_supported)
            screenNames!![SomethingHappenedFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_something_happened)
            screenNames!![WifiSetupFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_first_setup)
            // The "2" suffix gives the second WifiSetupFragment screen its own key; logScreenView
            // only finds it when passed the class name with that suffix appended.
            screenNames!![WifiSetupFragment::class.java.canonicalName + "2"] =
                context.getString(R.string.screen_name_second_setup)
            screenNames!![NoLightDialog::class.java.canonicalName] =
                context.getString(R.string.screen_name_led_color_map)
            screenNames!![SetupFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_parent_setup)
            screenNames!![WifiReconnectSetupFragment::class.java.canonicalName] =
                context.getString(R.string.screen_name_reconnect)
        }
    }

    public companion object {
        /**
         * Writes the receiver into the bundle in 100-character pieces: the first piece under key,
         * later ones under key2, key3 and so on. For example, a 250-character string gives key =
         * chars 0–99, key2 = 100–199, key3 = 200–249. Strings under 100 characters return early
         * and write nothing, so callers put those directly.
         */
        public fun String.chunkToBundle(key: String, bundle: Bundle) {
            if (this.length < 100) return // Only strings of 100 or more characters are split

            val chunkSize = 100  // Maximum size of each chunk
            var part = 1     // Counter for chunk parts

            var start = 0
            while (start < this.length) {
                val end = minOf(this.length, start + chunkSize)
                val chunk = this.substring(start, end)
                bundle.putString(
                    key + if (part > 1) part else "",
                    chunk
                )
                part++ // Increment the part counter
                start = end // Move the start index forward by chunkSize
            }
        }
    }

    public interface Marker

    /**
     * Events whose names are not in eventNames are dropped here. handleEvent itself applies no
     * filter, so direct callers such as onLogFatal bypass it.
     */
    override fun onEvent(event: CyteriaEvent) {
        val eventName = event.eventName
        if (!eventNames.contains(eventName)) return
        handleEvent(event)
    }

    /**
     * Each call does three things in order. It appends a line to today's log file, logs a Firebase
     * event under the event's name with a Bundle built from its extras, and passes the name to
     * every promotion held by dispatcher. The Bundle is filled before the per-event branches, so
     * those branches can read or remove the values copied from extras.
     */
    public fun handleEvent(event: CyteriaEvent) {
        // Append the event to the daily log file
        val eventName = event.eventName
        val extras = event.extras
        // The extras map's toString form, or an empty string when there are no extras, is what
        // goes into the text log.
        val listExtras = extras?.toString() ?: ""
        val logDir = WallTypeLabels.logDirectory
        // File logging is skipped when the directory was never set or no longer exists. Firebase
        // logging still happens.
        if (logDir != null && logDir.exists()) {
            try {
                val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
                // One file per day, named from the local date in yyyyMMdd form, so every event on
                // the same day lands in the same file.
                val logFile = File(WallTypeLabels.logDirectory, "analytics_log_$date.txt")
                FileWriter(logFile, true).use { writer -> // Append mode
                    val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                    writer.append("$timestamp $eventName: $listExtras\n")
                    writer.flush()
                }

                // Clean up log files in the folder

                WallTypeLabels.logDirectory
                    ?.listFiles()
                    ?.sortedWith(FileModifiedComparator<File>())
                    ?.let { listFiles ->
                        val maxLogFiles = 10
                        // After sorting with FileModifiedComparator, only the first ten files are
                        // kept and the rest are deleted. With 13 files, indices 10–12 are removed.
                        if (listFiles.size > maxLogFiles) {
                            for (i in maxLogFiles until listFiles.size) {
                                listFiles[i].delete()
                            }
                        }
                    }

            } catch (e: IOException) {
                // Write failures are recorded and swallowed, so analytics logging continues.
                PrefsUtil.logError("Error writing to log file: ", e.message, "AnalyticsLogger")
            }
        }

        // Firebase analytics event
        val bundle = Bundle()
        if (extras != null) {
            for (el in extras.entries) {
                val value = el.value
                // Long strings are split with chunkToBundle. Shorter ones go in as one parameter.
                if (value is String) {
                    if (value.length >= 100) {
                        value.chunkToBundle(el.key, bundle)
                    } else {
                        bundle.putString(el.key, value)
                    }
                } else if (value is Long) {
                    bundle.putLong(el.key, value)
                } else if (value is Int) {
                    // The when keeps every key as it is, so Int extras are stored under their own
                    // key. A "value" Int is what the onCalibrationFinished branch reads back.
                    val key = when(el.key) {
                        "value" -> "value"
                        else -> el.key
                    }
                    bundle.putInt(key, value)
                } else if (value is Double) {
                    bundle.putDouble(el.key, value)
                } else {
                    // Other types, including null values, are stored by their toString, or "null",
                    // with the same 100-character split.
                    val stringValue = el.value?.toString() ?: "null"
                    if (stringValue.length >= 100) {
                        stringValue.chunkToBundle(el.key, bundle)
                    } else {
                        bundle.putString(el.key, stringValue)
                    }
                }
            }

            // Add the entire JSON string as an additional parameter
            try {
                // The whole extras map is also sent as JSON under json_value (json_value2 and so
                // on when split). Serialization errors are printed and leave the individual
                // parameters in place.
                val jsonString = Gson().toJson(extras) // Convert extras map to JSON string
                // Store the JSON string, split into chunks when long
                if (jsonString.length >= 100) {
                    jsonString.chunkToBundle("json_value", bundle)
                } else {
                    bundle.putString("json_value", jsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This chain adds per-event properties or parameters. The shared logEvent below still runs
        // for every event name, including after the calibration branch.
        if (eventName == "onUsbPermissionGranted") {
            bundle.putInt("value", 1)
            firebaseAnalytics.setUserProperty("has_sensor", true.toString())
            // Reads "serial" from the Bundle, so the value comes from an extra of that name.
            firebaseAnalytics.setUserProperty("cyteria_serial", bundle.getString("serial"))
        } else if (eventName == "onCalibrationFinished") {
            // getInt returns 0 when "value" is missing, and a non-Int "value" extra is not stored
            // as an Int. Only types 1, 2 and 3 get an extra named calibration event.
            val type = bundle.getInt("value")
            when (type) {
                1 -> firebaseAnalytics.logEvent(
                    "OnAveragingCalibrationFinished",
                    bundle
                )

                2 -> firebaseAnalytics.logEvent(
                    "OnCorrelationCalibrationFinished",
                    bundle
                )

                3 -> firebaseAnalytics.logEvent(
                    "OnEUSmartCalibrationFinished",
                    bundle
                )
            }
        } else {
            // Takes the hardware type from the text before the first underscore: "usb_onConnect"
            // sets hw_type to "usb".
            if (eventName.contains("_onConnect")) {
                firebaseAnalytics.setUserProperty(
                    "hw_type", eventName.substring(
                        0, eventName.indexOf("_")
                    )
                )
                // A DeviceDescriptor under "device" records the connect time, keeps the previous
                // serialNumber when the new one is null, and formats ids as hex, e.g. vendorId
                // 4660 and productId 255 give "1234 / ff".
                if (extras?.get("device") != null && (extras.get("device") is DeviceDescriptor)) {
                    this.connectTime = System.currentTimeMillis()
                    val dev = extras.get("device") as DeviceDescriptor
                    if (dev.serialNumber != null) serialNumber = dev.serialNumber
                    vendorProductId =
                        Integer.toHexString(dev.vendorId) + " / " + Integer.toHexString(dev.productId)
                }
            } else if (eventName == "serialNumberConnected") {
                bundle.putString("user_id", userId)
                firebaseAnalytics.setUserProperty("cyteria_serial", bundle.getString("serial_number"))
            } else if (eventName == "onUsbDeviceInserted") {
                bundle.putString(
                    "battery_lvl_usb_in", (batteryMonitor.status?.level
                        ?: "Unavailable").toString()
                )
            } else if (eventName == "onUsbDeviceDisconnected") {
                bundle.putString(
                    "battery_lvl_usb_out", (batteryMonitor.status?.level
                        ?: "Unavailable").toString()
                )
            } else if (eventName == "onScannerTaskStarting" || eventName == "onScannerTaskStopping" || eventName == "onUIScannerStarting" || eventName == "onUIScannerStopping") {
                bundle.putString(
                    "battery_stats", (batteryMonitor.status?.toString()
                        ?: "Unavailable")
                )
            } else if (eventName == "onWiFiConnectApp_GetIDParsed") {
                // The model and serial become user properties and are then removed from the
                // Bundle, so the logged event does not carry them as parameters.
                firebaseAnalytics.setUserProperty("hw_type", bundle.getString("device_model"))
                firebaseAnalytics.setUserProperty("cyteria_serial", bundle.getString("serial_number"))
                bundle.remove("device_model")
                bundle.remove("serial_number")
            }
        }
        // The Bundle may be empty when the event had no extras.
        firebaseAnalytics.logEvent(eventName, bundle)

        // Pass the event name on to each of the promo manager's promotions
        val promoManager = dispatcher as PromoManager
        // Every promotion receives the raw event name, whether or not any branch above matched it.
        val recordedName = event.eventName
        for (promo in promoManager.events.values) {
            promo.recordEvent(recordedName)
        }
    }

    /**
     * Receives the app-instance-id task result and copies it, the userId and the time since
     * startTime into Crashlytics.
     */
    internal class TaskResultListener(private val analytics: AnalyticsLogger) :
        OnCompleteListener<String> {
        override fun onComplete(task: Task<String>) {
            // A failed task leaves the Crashlytics keys unset.
            if (!task.isSuccessful) {
                return
            }
            val result = task.getResult()
            analytics.crashlytics.setCustomKey("instance_id", result?:"")
            analytics.crashlytics.setUserId(analytics.userId)
            // Milliseconds between construction of the AnalyticsLogger and completion of the task.
            analytics.crashlytics.setCustomKey("time_from_install", "" + (System.currentTimeMillis() - analytics.startTime))
        }
    }

    /**
     * Class names are cut at the first '$', so "a.b.WelcomeFragment$1" is looked up as
     * "a.b.WelcomeFragment". SCREEN_CLASS is the part after the last dot. Unmapped classes log
     * nothing and leave screenName unchanged.
     */
    public fun logScreenView(className: String) {
        var className = className
        if (className.indexOf('$') != -1) className = className.substring(0, className.indexOf('$'))
        val screenName = lookupScreenName(className)

        if (screenName != null) {
            this.screenName = screenName
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            bundle.putString(
                FirebaseAnalytics.Param.SCREEN_CLASS,
                className.substring(className.lastIndexOf('.') + 1)
            )
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }

    public fun setUserProfile(name: String?, email: String?, placeOfPurchase: String?) {
        firebaseAnalytics.setUserProperty("user_name", name)
        firebaseAnalytics.setUserProperty("user_email", email)
        firebaseAnalytics.setUserProperty("place_of_purchase", placeOfPurchase)
        // Always sent as the literal text "null", whatever arguments are passed.
        firebaseAnalytics.setUserProperty("allow_info_usage", "null")
    }

    override fun onLogFatal(e: Throwable) {
        // Routed straight to handleEvent, since "onFatalException" is not in eventNames and
        // onEvent would drop it.
        val event = CyteriaEvent.Builder().setName("onFatalException")
            .addExtra("exception_class", e.javaClass.simpleName)
            .addExtra("exception_message", if (e.message == null) "No_Message" else e.message)
            .build()

        handleEvent(event)
    }

    override fun onLog(e: Throwable) {}

    override fun onLog(level: Int, tag: String, message: String) {
        // Only ERROR-level messages are forwarded to Crashlytics. An IllegalStateException from
        // crashlytics.log is ignored so logging cannot throw here.
        if (level == Log.ERROR) {
            try {
                crashlytics.log(tag + ": " + message)
            } catch (ignore: IllegalStateException) {

            }
        }
    }

}
