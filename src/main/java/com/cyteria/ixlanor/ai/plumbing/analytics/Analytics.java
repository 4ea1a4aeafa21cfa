/*
 * Forwards app and SDK events to Firebase Analytics and error logs to Crashlytics, and keeps a few
 * facts about the last USB device for callers to read. SDK events arrive through onEvent, which
 * passes on only names in the report set. logEvent then turns the event's extras into a Bundle,
 * adds per-event values or user properties, logs it, and hands the event to the registered
 * AnalyticsListener. The constructor fixes the device id, seeds user properties, starts a
 * background advertising-id lookup and builds the fragment-to-title map that onScreenOpened uses.
 */
package com.cyteria.ixlanor.ai.plumbing.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.annotation.Nullable;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlanor.ai.sdk.cyteria.ILogger;
import com.ixlanor.ai.sdk.cyteria.UsbDeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.BuildConfig;
import com.cyteria.ixlanor.ai.plumbing.R;
import app.monitor.BatteryMonitor;
import app.listeners.VideoFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.calibration.CalibrationFragment;
import app.debug.DebugSettingsFragment;
import app.debug.RecordingsFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot.ConnectCyteriaFragment;
import app.error.SomethingWentWrongFragment;
import app.wifisetup.CyteriaDisconnectedFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula.EulaFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.PlaceOfPurchaseFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import setup.AnimatedSetupFragment;
import setup.ConnectionFragment;
import setup.VideoSetupFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.welcome.ProductVideoFragment;
import app.welcome.WelcomeFragment;
import settings.SettingsFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.SupportFragment;
import app.support.SupportSummaryFragment;
import app.legal.LegalFragment;
import app.tutorials.TutorialsFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.NewScannerFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class Analytics implements EventHandler.ICyteriaEventListener, ILogger.LogListener {

    /**
     * User property names written by the registration methods below.
     */
    private final String FIREBASE_PROPERTY_NAME = "user_name";
    private final String FIREBASE_PROPERTY_EMAIL = "user_email";
    private final String FIREBASE_PROPERTY_PLACE = "place_of_purchase";
    private final String FIREBASE_PROPERTY_ALLOW_INFO_USAGE = "allow_info_usage";
    private final String FIREBASE_PROPERTY_REGISTRATION = "is_registered";

    /**
     * Preference key read once in the constructor to seed the has_sensor user property from the
     * previous session; nothing in this class writes it.
     */
    public static final String PREFS_HAS_SENSOR = "HAS_SENSOR";

    public static final String EXTRA_EPS = "eps";
    public static final String EXTRA_PL = "pl";
    public static final String EXTRA_AIR_COUNTER = "air_counter";
    public static final String EXTRA_TOTAL_FRAMES_COUNTER = "frames_counter";
    public static final String EXTRA_USER_RESELECTION_WALL = "user_selection";
    public static final String EXTRA_ESTIMATED_WALL = "estimated_wall";
    public static final String EXTRA_SUPPORT_SCREEN_NAME = "screen_name";
    public static final String EXTRA_MARKETING_URL = "marketing_url";
    public static final String EXTRA_RATE_US_URL = "rate_us_url";
    public static final String EXTRA_SURVEY_URL = "survey_url";
    public static final String EXTRA_MARKETING_ZIP_FILE_PATH = "marketing_zip_file_path";
    public static final String EXTRA_MARKETING_CAMPAIGN_ID = "marketing_campaign_id";
    public static final String EXTRA_RATE_US_CAMPAIGN_ID = "rate_us_campaign_id";
    public static final String EXTRA_SURVEY_CAMPAIGN_ID = "survey_campaign_id";

    public static final String EVENT_WALL_TYPE_ESTIMATION = "onWallTypeEstimation";
    public static final String EVENT_WALL_TYPE_ESTIMATION_AIR_COUNTER = "onAirCalibration";
    public static final String EVENT_ESTIMATED_NONDRYWALL_USER_DRYWALL = "onEstimatedNonDrywallUserDrywall";
    public static final String EVENT_ESTIMATED_DRYWALL_USER_CONCRETE = "onEstimatedDrywallUserConcrete";
    public static final String EVENT_ESTIMATED_DRYWALL_USER_DRYWALL = "onEstimatedDrywallUserDrywall";
    public static final String EVENT_ESTIMATED_NONDRYWALL_USER_CONCRETE = "onEstimatedNonDrywallUserConcrete";
    public static final String APP_EVENT_WALLYPE_SUFFIX = "Selected";
    public static final String EVENT_OPEN_SUPPORT_SCREEN = "onOpenSupportScreen";
    public static final String EVENT_MARKETING_SHOWING_DIALOG = "Marketing_ShowingDialog";
    public static final String EVENT_MARKETING_POSITIVE_BUTTON_CLICKED = "Marketing_PositiveButtonClicked";
    public static final String EVENT_MARKETING_NEGATIVE_BUTTON_CLICKED = "Marketing_NegativeButtonClicked";
    public static final String EVENT_RATE_US_SHOWING_DIALOG = "RateUs_ShowingDialog";
    // Rate us dialog clicks
    public static final String EVENT_RATE_US_RATE_US_NOT_NOW_BUTTON_CLICKED = "RateUs_RateUsNotNowButtonClicked";
    public static final String EVENT_RATE_US_SAD_FACE_BUTTON_CLICKED = "RateUs_SadFaceButtonClicked";
    public static final String EVENT_RATE_US_HAPPY_FACE_BUTTON_CLICKED = "RateUs_HappyFaceButtonClicked";
    // Rate support dialog clicks
    public static final String EVENT_RATE_US_SUPPORT_NOT_NOW_BUTTON_CLICKED = "RateUs_SupportNotNowButtonClicked";
    public static final String EVENT_RATE_US_SUPPORT_BUTTON_CLICKED = "RateUs_SupportButtonClicked";
    public static final String EVENT_RATE_US_BUTTON_CLICKED = "RateUs_RateUsButtonClicked";

    public static final String EVENT_SURVEY_SHOWING_DIALOG = "Survey_ShowingDialog";
    public static final String EVENT_SURVEY_POSITIVE_BUTTON_CLICKED = "Survey_PositiveButtonClicked";
    public static final String EVENT_SURVEY_NEGATIVE_BUTTON_CLICKED = "Survey_NegativeButtonClicked";

    /**
     * Key under which logEvent stores the event's extras as JSON text, cut to 100 characters.
     */
    private static final String EXTRA_JSON_VALUE = "json_value";
    /**
     * ANDROID_ID, or Build.SERIAL when that is null; used as both the Firebase and the Crashlytics
     * user id.
     */
    private final String _deviceId;
    /**
     * Wall-clock time in milliseconds when this object was built.
     */
    private long _appOpeningTime;
    /**
     * Event names that onEvent lets through; the constructor copies them into _eventToReportSet
     * and adds one name per wall type.
     */
    private final String[] EVENT_TO_REPORT = new String[]{
            "scannerTaskStarting", "onCalibrationTaskStarting", "onCalibrationTaskStartFailed", "onCyteriaStartCalibrationResult",
            "onCalibrationFinished", "onCalibrationCanceled", "onScannerTaskStopping",
            "onScannerTaskCleanup", "onScannerTaskPause", "onScannerTaskResume",
            "onUsbDeviceInserted", "onUsbPermissionDenied", "onUsbDeviceDisconnected",
            "onUsbPermissionGranted", "onThresholdChanged", "onConfigChanged",
            "onCyteriaSDKCleanup", "onCyteriaSDKInit", "onSDKNativeStopResult",
            "onSDKNativeStartResult", "onSDKNativeDisconnectResult", "onCyteriaConnectionFailed",
            "onFwDownloadFailed", "onOSUsbConnectionFailed", "onDBExtractError",
            "onSDKNativeConnectResult", "onSDKNativeTrace", "onSDKInitializeEx"
    };
    /**
     * Lookup set built from EVENT_TO_REPORT plus each WallTypes constant name followed by
     * "Selected", so a constant X gives "XSelected".
     */
    private final Set<String> _eventToReportSet;
    /**
     * Maps fragment simple class names, plus four literal guidance keys, to localized screen
     * titles; filled once by initScreenNames.
     */
    private Map<String, String> _screenNames;
    private FirebaseAnalytics _fireBaseAnalyitics;
    /**
     * Receives every event passed to logEvent(CyteriaEvent); it must be set before the first
     * reported event arrives, because it is called without a null check.
     */
    private AnalyticsListener _analyticsListener;

    // Last device info
    private String _lastVidPid;
    /**
     * Together with _lastVidPid and _lastConnectionTime, this is set only by updateLastDeviceData
     * on USB insert or permission grant; all three stay null or zero until one of those events
     * carries a device.
     */
    private String _lastSerial;
    private long _lastConnectionTime;

    /**
     * Filled by a background task started in the constructor; it is null until that task finishes,
     * and stays null if the lookup fails.
     */
    private String _advertisingId;

    // Battery state
    private final BatteryMonitor _batteryMonitor;

    /**
     * Never changed in this class, so isForceAnalytics always returns false.
     */
    private boolean _forceAnalytics = false;

    /**
     * Callback for code that wants a copy of each event this class logs through
     * logEvent(CyteriaEvent).
     */
    public static interface AnalyticsListener {
        void onGotAnalyticsEvent(CyteriaEvent event);
    }

    /**
     * Builds the report set and fixes the device id, which becomes the Crashlytics and Firebase
     * user id. It then records the opening time, seeds the is_debug and has_sensor user
     * properties, queues the advertising-id fetch on taskProcessor and fills the screen-title map.
     */
    public Analytics(Context context, BatteryMonitor batteryMonitor, ExecutorService taskProcessor) {
        super();
        _eventToReportSet = new HashSet<>(Arrays.asList(EVENT_TO_REPORT));
        _batteryMonitor = batteryMonitor;

        _deviceId = getDeviceId(context);
        // Crashlytics access can throw IllegalStateException when Firebase is not initialised; the
        // exception is swallowed so that analytics setup still goes on.
        try {
            FirebaseCrashlytics.getInstance().setUserId(_deviceId);
        } catch (IllegalStateException ex) {}

        _appOpeningTime = System.currentTimeMillis();

        // Adds the wall-type selection event names so that those events pass the onEvent filter.
        for (WallTypes enumType : WallTypes.values()) {
            _eventToReportSet.add(enumType.name() + APP_EVENT_WALLYPE_SUFFIX);
        }

        _fireBaseAnalyitics = FirebaseAnalytics.getInstance(context);
        _fireBaseAnalyitics.setUserId(_deviceId);

        // User property values are strings, so each boolean is turned into "true" or "false".
        _fireBaseAnalyitics.setUserProperty("is_debug", "" + BuildConfig.DEBUG);

        // Use the has_sensor flag from the last session
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        _fireBaseAnalyitics.setUserProperty("has_sensor", "" +
                sp.getBoolean(PREFS_HAS_SENSOR, false));

        // Returns at once; the id is set later on the executor's thread.
        fetchAdvertisingId(taskProcessor, context);
        if (_screenNames == null) {
            initScreenNames(context);
        }
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so the
     * lookup is submitted to the caller's executor. Any failure is printed and leaves
     * _advertisingId null.
     */
    private void fetchAdvertisingId(ExecutorService taskProcessor, Context context) {
        taskProcessor.submit(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (adInfo != null) {
                    _advertisingId = adInfo.getId();
                    _fireBaseAnalyitics.setUserProperty("advertisingId", _advertisingId);
                }
            }
        });
    }

    /**
     * Logs the event to Firebase, then passes it to the listener; both steps run on the caller's
     * thread.
     */
    public void logEvent(CyteriaEvent event) {
        logEvent(event.getEventName(), event.getExtras());
        _analyticsListener.onGotAnalyticsEvent(event);
    }

    /**
     * Converts extras into a Bundle: Strings, Longs, Integers and Doubles keep their type, and
     * anything else becomes its toString text, or "null" for a null value. Text of 100 characters
     * or more is split: characters 0 to 99 go under the key, 100 to 199 under key + "_2", and the
     * rest is dropped, so a 250-character value loses its last 50. The event name then selects
     * extra values or user properties before the Bundle is logged under that name.
     */
    private void logEvent(String eventName, final Map<String, Object> eventExtras) {
        Bundle extras = new Bundle();

        if (eventExtras != null) {
            for (String key : eventExtras.keySet()) {
                if (eventExtras.get(key) instanceof String) {
                    String value = (String) eventExtras.get(key);
                    if (value.length() >= 100) {
                        String value2 = value.substring(100, Math.min(200, value.length()));
                        value = value.substring(0, 100);
                        extras.putString(key + "_2", value2);
                    }

                    extras.putString(key, value);
                } else if (eventExtras.get(key) instanceof Long) {
                    extras.putLong(key, (Long) eventExtras.get(key));
                } else if (eventExtras.get(key) instanceof Integer) {
                    String key2 = key;
                    if (key2.equals("value")) {
                        key2 = "value";
                    }
                    extras.putInt(key2, (Integer) eventExtras.get(key));
                } else if (eventExtras.get(key) instanceof Double) {
                    extras.putDouble(key, (Double) eventExtras.get(key));
                } else {
                    String value = eventExtras.get(key) != null ?
                            eventExtras.get(key).toString() :
                            "null";

                    if (value.length() >= 100) {
                        String value2 = value.substring(100, Math.min(200, value.length()));
                        value = value.substring(0, 100);
                        extras.putString(key, value);
                        extras.putString(key + "_2", value2);
                    } else {
                        extras.putString(key, value);
                    }
                }
            }

            // Json Value
            try {
                // The whole extras map is also stored as JSON text, cut to its first 100
                // characters with no second part; a conversion failure is printed and only this
                // key is left out.
                JSONObject obj = new JSONObject(eventExtras);
                String jsonValue = obj.toString();
                if (jsonValue.length() >= 100) {
                    jsonValue = jsonValue.substring(0, 100);
                }
                extras.putString(EXTRA_JSON_VALUE, jsonValue);
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (eventName) {
            // Sets value to 1 whatever the extras held, marks the user as having a sensor and
            // records the device.
            case "onUsbPermissionGranted":
                extras.putInt("value", 1);
                _fireBaseAnalyitics.setUserProperty("has_sensor", "true");
                updateLastDeviceData(eventExtras);
                break;

            case "onCalibrationFinished":
                // Bundle.getInt returns 0 when value is missing or was not an Integer, so only
                // values 1 to 3 add one of the named calibration events. The generic
                // onCalibrationFinished event is logged as well after the switch.
                switch (extras.getInt("value")) {
                    case 1:
                        _fireBaseAnalyitics.logEvent("OnAveragingCalibrationFinished", extras);
                        break;

                    case 2:
                        _fireBaseAnalyitics.logEvent("OnCorrelationCalibrationFinished", extras);
                        break;

                    case 3:
                        _fireBaseAnalyitics.logEvent("OnEUSmartCalibrationFinished", extras);
                        break;
                }
                break;

            default:
                // hw_type is the text before the first underscore, so "abc_onConnect" gives "abc".
                // Names containing "_onConnect", and "serialNumberConnected", are not listed in
                // EVENT_TO_REPORT; they arrive only when logEvent(CyteriaEvent) is called
                // directly.
                if (eventName.contains("_onConnect")) {
                    _fireBaseAnalyitics.setUserProperty("hw_type",
                            eventName.substring(0, eventName.indexOf("_")));
                } else if (eventName.equals("serialNumberConnected")) {
                    // getString gives null if serial_number came in as a Long, Integer or Double,
                    // because those stay numeric in the Bundle.
                    extras.putString("user_id", _deviceId);
                    _fireBaseAnalyitics.setUserProperty("cyteria_serial",
                            extras.getString("serial_number"));
                } else if (eventName.equals("onUsbDeviceInserted")) {
                    _fireBaseAnalyitics.setUserProperty("cyteria_serial", extras.getString("serial"));
                    updateLastDeviceData(eventExtras);

                    // Battery level at insertion, or "Unavailable" when the monitor has no status
                    // yet; String.valueOf turns either into text.
                    extras.putString("battery_lvl_usb_in", String.valueOf(_batteryMonitor.status != null ?
                                    _batteryMonitor.status.level :
                                    "Unavailable"));
                } else if (eventName.equals("onUsbDeviceDisconnected")) {
                    extras.putString("battery_lvl_usb_out", String.valueOf(_batteryMonitor.status != null ?
                                    _batteryMonitor.status.level :
                                    "Unavailable"));
                } else if (eventName.equals("scannerTaskStarting") || eventName.equals("onScannerTaskStopping")) {

                    // Add battery stats
                    extras.putString("battery_stats", _batteryMonitor.status != null ?
                                    _batteryMonitor.status.toString() :
                                    "Unavailable");
                }
        }

        // Every event that reaches this point is logged under its own name, including
        // onCalibrationFinished after any named variant.
        _fireBaseAnalyitics.logEvent(eventName, extras);
    }

    /**
     * Does nothing unless the device extra is a UsbDeviceDescriptor; the map itself must be
     * non-null. A null serial keeps the previous one. VID/PID is lower-case hex without padding,
     * so vendor 1155 and product 22336 give "483 / 5740".
     */
    private void updateLastDeviceData(Map<String, Object> eventExtras) {
        if (eventExtras.get("device") != null && eventExtras.get("device") instanceof UsbDeviceDescriptor) {
            _lastConnectionTime = System.currentTimeMillis();
            UsbDeviceDescriptor device = (UsbDeviceDescriptor) eventExtras.get("device");
            if (device.getSerialNumber() != null) {
                _lastSerial = device.getSerialNumber();
            }
            _lastVidPid = Integer.toHexString(device.getVendorId()) +
                    " / " +
                    Integer.toHexString(device.getProductId());
        }
    }

    /**
     * Reports a screen view only for names found in the title map, using the title as the screen
     * name and the raw name as the class override; unknown or null names are ignored.
     */
    public void onScreenOpened(Activity context, String screen) {

        String screenName = getScreenViewName(screen);
        if ((screenName != null) && (screen != null)) {
            _fireBaseAnalyitics.setCurrentScreen(context, screenName, screen);
        }
    }

    @Override
    public void onEvent(CyteriaEvent event) {
        // Only names in the report set pass; all other SDK events are dropped here.
        if (_eventToReportSet.contains(event.getEventName())) {
            logEvent(event);
        }
    }

    @Override
    public void onLog(int level, String tag, String msg) {
        // Only ERROR-level lines go to Crashlytics, as "tag: msg" breadcrumbs attached to later
        // crash reports.
        if (level == Log.ERROR) {
            try {
                FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
            } catch (IllegalStateException ex) {}
        }
    }

    @Override
    public void onLog(Throwable msg) {

    }

    @Override
    public void onLogFatal(Throwable fatalMessage) {

    }

    /**
     * Falls back to Build.SERIAL only when the secure setting returns null.
     */
    private String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // if for any reason Android ID is unavailable then try to fall over to the serial number
        if (id == null)
            id = Build.SERIAL;

        return id;
    }

    public void forceEnableAnalytics(boolean enable) {
    }

    public String getUserId() {
        return _deviceId;
    }

    public void sendRegistrationDoneProperty(boolean isRegistered) {
        if (_fireBaseAnalyitics != null) {
            _fireBaseAnalyitics.setUserProperty(FIREBASE_PROPERTY_REGISTRATION, isRegistered ? "true" : "false");
        }
    }

    /**
     * A null consent flag is sent as the text "null", so the property is still set rather than
     * cleared.
     */
    public void sendRegisterProperties(String userName, String userEmail, String userPlaceOfPurchase, @Nullable Boolean allowSendUsageData) {
        if (_fireBaseAnalyitics != null) {
            _fireBaseAnalyitics.setUserProperty(FIREBASE_PROPERTY_NAME, userName);
            _fireBaseAnalyitics.setUserProperty(FIREBASE_PROPERTY_EMAIL, userEmail);
            _fireBaseAnalyitics.setUserProperty(FIREBASE_PROPERTY_PLACE, userPlaceOfPurchase);
            _fireBaseAnalyitics.setUserProperty(FIREBASE_PROPERTY_ALLOW_INFO_USAGE, allowSendUsageData != null ? String.valueOf(allowSendUsageData) : "null");
        }
    }
    /**
     * Same value as getUserId.
     */
    public String getDeviceId() {
        return _deviceId;
    }

    public String getAdvertisingId() {
        return _advertisingId;
    }

    /**
     * Milliseconds since the epoch at the last device update, or 0 if there has been none yet.
     */
    public long getLastConnectionTime() {
        return _lastConnectionTime;
    }

    public String getLastSerial() {
        return _lastSerial;
    }

    public String getLastVidPid() {
        return _lastVidPid;
    }

    public long getAppOpeningTime() {
        return _appOpeningTime;
    }

    public boolean isForceAnalytics() {
        return _forceAnalytics;
    }

    /**
     * Keys must match the simple class names later passed to onScreenOpened, so renaming a
     * fragment class changes its key; the four Guidance keys are plain strings with no class
     * behind them.
     */
    private void initScreenNames(Context context) {
        _screenNames = new HashMap<>();
        _screenNames.put(EulaFragment.class.getSimpleName(), context.getString(R.string.eula));
        _screenNames.put(WelcomeFragment.class.getSimpleName(), context.getString(R.string.title_welcome));
        _screenNames.put(ProductVideoFragment.class.getSimpleName(), context.getString(R.string.title_product_video));
        _screenNames.put(RegistrationFragment.class.getSimpleName(), context.getString(R.string.title_registration));
        _screenNames.put(PlaceOfPurchaseFragment.class.getSimpleName(), context.getString(R.string.title_place_of_purchase));
        _screenNames.put(VideoSetupFragment.class.getSimpleName(), context.getString(R.string.title_setup1));
        _screenNames.put(AnimatedSetupFragment.class.getSimpleName(), context.getString(R.string.title_setup2));
        _screenNames.put(ConnectionFragment.class.getSimpleName(), context.getString(R.string.title_setup3));
        _screenNames.put(NewScannerFragment.class.getSimpleName(), context.getString(R.string.title_scanner));
        _screenNames.put(CalibrationFragment.class.getSimpleName(), context.getString(R.string.title_calibration));
        _screenNames.put("GuidanceWallType", context.getString(R.string.title_guidance_wall));
        _screenNames.put("GuidanceScanMode", context.getString(R.string.title_guidance_scan));
        _screenNames.put("GuidanceHowToFindStuds", context.getString(R.string.title_guidance_studs));
        _screenNames.put("GuidanceCalibration", context.getString(R.string.title_guidance_calibration));
        _screenNames.put(ConnectCyteriaFragment.class.getSimpleName(), context.getString(R.string.title_connect_cyteria));
        _screenNames.put(CyteriaDisconnectedFragment.class.getSimpleName(), context.getString(R.string.title_cyteria_disconnected));
        _screenNames.put(SomethingWentWrongFragment.class.getSimpleName(), context.getString(R.string.title_something_went_wrong));
        _screenNames.put(SettingsFragment.class.getSimpleName(), context.getString(R.string.title_menu));
        _screenNames.put(TutorialsFragment.class.getSimpleName(), context.getString(R.string.title_tutorials));
        _screenNames.put(SupportFragment.class.getSimpleName(), context.getString(R.string.title_help));
        _screenNames.put(SupportSummaryFragment.class.getSimpleName(), context.getString(R.string.title_help_summary));
        _screenNames.put(LegalFragment.class.getSimpleName(), context.getString(R.string.title_legal));
        _screenNames.put(RecordingsFragment.class.getSimpleName(), context.getString(R.string.recordings));
        _screenNames.put(DebugSettingsFragment.class.getSimpleName(), context.getString(R.string.debug));
        _screenNames.put(VideoFragment.class.getSimpleName(), context.getString(R.string.title_video));
    }

    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        _analyticsListener = analyticsListener;
    }

    /**
     * Returns null for unknown names, which onScreenOpened treats as a reason not to report.
     */
    public String getScreenViewName(String screenFragmentName) {
        return _screenNames != null ? _screenNames.get(screenFragmentName) : null;
    }

}
