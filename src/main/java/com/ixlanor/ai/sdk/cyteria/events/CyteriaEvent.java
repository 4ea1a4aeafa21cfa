/*
 * Holds one event as a name plus an optional map of extra values keyed by string, and defines the
 * string constants used as event names and extra keys. Events are made either by the no-argument
 * constructor with its setters or by the nested Builder, which fills a name and a lazily created
 * map and hands both to the event. The Builder's map is passed by reference rather than copied, so
 * a builder and every event it builds share one map. The extras map stays null until something is
 * added or set.
 */
package com.ixlanor.ai.sdk.cyteria.events;

import java.util.HashMap;

/**
 * CyteriaEvent
 * <p/>
 * contains event name and associative extras data
 */

public class CyteriaEvent
{
    /**
     * Two protocol strings kept as constants so callers compare or store the exact same text,
     * including its upper case.
     */
    public static final String PROTOCOL_TCP = "TCP";
    public static final String PROTOCOL_UDP = "UDP";

    //<editor-fold desc="SDK Events">
    public static final String EVENT_SDK_INIT = "onCyteriaSDKInit";
    /**
     * Event-name constants are what goes into the event's name through setName or setEventName;
     * the string value is the only thing that tells events apart, so no two constants across the
     * groups may share a value.
     */
    public static final String EVENT_SDK_CLEANUP = "onCyteriaSDKCleanup";
    public static final String EVENT_SDK_INITIALIZE_EX = "onSDKInitializeEx";
    public static final String EVENT_CALIBRATION_TASK_STARTING = "onCalibrationTaskStarting";

    public static final String EVENT_GET_PROFILE_FINISHED = "onGetProfile";

    /**
     * The four native result names cover connect, disconnect, start and stop separately, so a
     * listener can match each outcome by name alone.
     */
    public static final String EVENT_SDK_NATIVE_CONNECT = "onSDKNativeConnectResult";
    public static final String EVENT_SDK_NATIVE_DISCONNECT = "onSDKNativeDisconnectResult";
    public static final String EVENT_SDK_NATIVE_START = "onSDKNativeStartResult";
    public static final String EVENT_SDK_NATIVE_STOP = "onSDKNativeStopResult";

    public static final String EVENT_SET_PROFILE_START = "onSetProfileStart";
    public static final String EVENT_SET_PROFILE_SUCCESS = "onSetProfileSuccess";
    public static final String EVENT_SET_PROFILE_FAILED = "onSetProfileFailed";

    public static final String EVENT_TRIGGER_RESULT = "onAfterTrigger";
    public static final String EVENT_CYTERIA_CONNECTION_FAILED = "onCyteriaConnectionFailed";
    public static final String EVENT_CALIBRATION_PROGRESS = "onCalibrationProgress";
    public static final String EVENT_CALIBRATION_FINISHED = "onCalibrationFinished";
    public static final String EVENT_CALIBRATION_CANCELED = "onCalibrationCanceled";
    public static final String EVENT_CALIBRATION_CYTERIA_RESULT = "onCyteriaStartCalibrationResult";
    public static final String EVENT_THRESHOLD_CHANGED = "onThresholdChanged";
    public static final String EVENT_CONFIG_CHANGED = "onConfigChanged";
    public static final String EVENT_CALIBRATION_TASK_START_FAILURE = "onCalibrationTaskStartFailed";
    public static final String EVENT_USB_CONNECTION_FAILED = "onOSUsbConnectionFailed";
    public static final String EVENT_DB_EXTRACTION_ERROR = "onDBExtractError";


    /**
     * Extra-key constants are used as keys in the extras map; HashMap keys are case-sensitive, so
     * the exact spelling and case of each value must match between the code that adds an extra and
     * the code that reads it.
     */
    public static final String EXTRA_NEW_CONFIG = "newConfig";
    public static final String EXTRA_CURRENT_CONFIG = "currentConfig";
    public static final String EXTRA_THRESHOLD = "threshold";
    public static final String EXTRA_PROGRESS = "progress";
    /**
     * These keys mix upper and lower case, so "ESP_type" and "esp_type" would be two different
     * entries in the extras map.
     */
    public static final String EXTRA_ESP_TYPE = "ESP_type";
    public static final String EXTRA_ESP_MESSAGE = "ESP_message";
    public static final String EXTRA_ESP_TAG = "ESP_tag";
    //</editor-fold>

    //<editor-fold desc="SCANNER Events">
    public static final String EVENT_SCANNER_TASK_CLEANUP = "onScannerTaskCleanup";
    public static final String EVENT_SCANNER_TASK_GOT_RESULT = "onGotTaskResult";
    public static final String EVENT_SCANNER_TASK_PAUSE = "onScannerTaskPause";
    public static final String EVENT_SCANNER_TASK_RESUME = "onScannerTaskResume";
    public static final String EVENT_SCANNER_TASK_STARTING = "onScannerTaskStarting";
    public static final String EVENT_SCANNER_TASK_STOP = "onScannerTaskStopping";
    public static final String EVENT_ESP_BATTERY_LOG = "onESPBatteryLog";
    public static final String EVENT_CONNECT_WIFI_SUCCESSFUL = "onConnectWiFiSuccessful";
    public static final String EVENT_CONNECT_WIFI_FAILURE = "onConnectWiFiFailure";
    public static final String EVENT_CYTERIA_FW_DOWNLOAD_FAILED = "onFwDownloadFailed";
    //</editor-fold>

    //<editor-fold desc="Auto Events">
    public static final String Event_AUTO_START_START_NATIVE = "onAutoStartStartNative";
    public static final String Event_AUTO_START_STOP_NATIVE = "onAutoStartStopNative";

    //</editor-fold>

    //<editor-fold desc="WiFiConnect Events">
    public static final String EVENT_GET_FILE_DESCRIPTOR = "onWiFiConnectApp_GetFileDescriptor";
    public static final String EVENT_APP_OPEN_SOCKET = "onWiFiConnectApp_OpenSocket";
    public static final String EVENT_APP_CLOSE_SOCKET = "onWiFiConnectApp_CloseSocket";
    public static final String EVENT_WIFI_CONNECT_GET_ID_PARSED = "onWiFiConnectApp_GetIDParsed";
    public static final String EVENT_WIFI_CONNECT_GET_ID_RECEIVED = "onWiFiConnectApp_GetIDReceived";
    public static final String EVENT_WIFI_CONNECT_GET_BATTER_RECEIVED = "onWiFiConnectApp_GetBatteryReceived";
    public static final String EVENT_WIFI_CONNECT_GET_ID_BATTERY_PARAMETERS = "onWiFiConnectApp_GetIDBatteryParameters";
    public static final String EVENT_SDK_SOCKET_TIMEOUT = "onWiFiConnectSDK_SocketTimeout";
    public static final String EVENT_CHECK_FW_VERSION = "onWiFiConnectOTA_CheckFWVersion";
    public static final String EVENT_REVERT_2_FACTORY = "onWiFiConnectOTA_Revert2Factory";
    public static final String EVENT_OTA_START = "onWiFiConnectOTA_OTAStart";
    public static final String EVENT_OTA_FINISH = "onWiFiConnectOTA_OTAFinish";
    public static final String EVENT_OTA_FAILURE = "onWiFiConnectOTA_OTAFailure";
    public static final String EVENT_WIFI_DISCONNECT_APP_ATTEMPT = "onWiFiDisconnect_CfgCleanup";
    public static final String EVENT_WIFI_SETUP_CONNECT_ATTEMPT = "onWiFiSetup_ConnectAttempt";
    public static final String EVENT_WIFI_DISCONNECTED_OS_EVENT = "onWiFiDisconnect_OSEvent";

    //</editor-fold>

    //<editor-fold desc="USB Events">
    public static final String EVENT_USB_DEVICE_PERMISSION_DENIED = "onUsbPermissionDenied";
    public static final String EVENT_USB_DEVICE_PERMISSION_GRANTED = "onUsbPermissionGranted";
    public static final String EVENT_USB_DEVICE_INSERTED = "onUsbDeviceInserted";
    public static final String EVENT_USB_DEVICE_DISCONNECTED = "onUsbDeviceDisconnected";
    //</editor-fold>

    //<editor-fold desc="Cyteria status Events">
    public static final String EVENT_GOT_CYTERIA_STATUS = "onGotCyteriaStatus";
    /**
     * Battery keys grouped with the status event name; each is a separate map entry, so a status
     * event carries one value per key.
     */
    public static final String EXTRA_CYTERIA_BATTERY_VOLTAGE = "Battery_voltage";
    public static final String EXTRA_CYTERIA_BATTERY_USB_CURRENT = "USB_current";
    public static final String EXTRA_CYTERIA_BATTERY_CHARGE_CURRENT = "Charge_current";
    public static final String EXTRA_CYTERIA_BATTERY_TEMPERATURE_RATIO = "Battery_temperature_ratio";
    public static final String EXTRA_CYTERIA_BATTERY_DELTA = "Delta_time";
    public static final String EXTRA_CYTERIA_BATTERY_STATE = "Battery_state";
    public static final String EXTRA_CYTERIA_BATTERY_PRESENT = "Battery_present";
    public static final String EXTRA_CYTERIA_BATTERY_TEMPERATURE = "Battery_temperature";

    //</editor-fold>

    //<editor-fold desc="Traces Events">
    public static final String EVENT_SDK_NATIVE_TRACE = "onSDKNativeTrace";
    public static final String EVENT_ESP_EVENTS = "onESPTrace";
    /**
     * Trace extras split a trace into message, severity, source file, function, line and
     * timestamp, each under its own key.
     */
    public static final String EXTRA_TRACE_MSG = "trace_message";
    public static final String EXTRA_TRACE_SEVERITY = "trace_severity";
    public static final String EXTRA_TRACE_FILE_NAME = "trace_file_name";
    public static final String EXTRA_TRACE_FUNCTION_NAME = "trace_function_name";
    public static final String EXTRA_TRACE_LINE_NUMBER = "trace_line_number";
    public static final String EXTRA_TRACE_TIMESTAMP = "trace_timestamp";
    public static final String EXTRA_ESP_TICKS = "ESP_ticks";
    //</editor-fold>

    public static final String EXTRA_IP = "IP";
    public static final String EXTRA_PORT_NUMBER = "portNumber";
    public static final String EXTRA_PROTOCOL = "protocol";
    public static final String EXTRA_CONNECT_METHOD = "ConnectMethod";
    public static final String EXTRA_API_NAME = "ApiName";
    public static final String EXTRA_EXCEPTION = "Exception";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_STRING = "error_string";
    public static final String EXTRA_EXTENDED_ERROR = "extended_error";
    public static final String EXTRA_SERIAL_NUMBER = "serial_number";
    public static final String EXTRA_DEVICE_MODEL = "device_model";
    public static final String EXTRA_CURRENT_FW_VERSION = "currentFWVersion";
    public static final String EXTRA_CURRENT_PROFILE = "currentProfile";
    public static final String EXTRA_DESIRED_FW_VERSION = "desiredFWVersion";

    public static final String EXTRA_CONNECT_STRING = "connectString";
    public static final String EXTRA_APP_STATUS = "appStatus";

    public static final String EXTRA_IS_FACTORY = "isFactory";
    public static final String EXTRA_AUTO_START = "autoStart";
    public static final String EXTRA_SCANNER_TASK_NAME = "taskName";
    public static final String EXTRA_SCANNER_TASK_ISSTOPPED = "isStopped";
    public static final String EXTRA_SCANNER_TASK_TOTAL_TIME = "scan_time";
    public static final String EXTRA_SCANNER_TASK_AVG_CYCLE_TIME = "avg_cycle_time";
    public static final String EXTRA_GET_ID_STRING = "GetID_string";
    public static final String EXTRA_GET_BATTERY_STRING = "GetBattery_string";
    public static final String EXTRA_USB_DEVICE = "device";
    public static final String EXTRA_USB_SERIAL = "serial";
    /**
     * Null until set through the Builder or setEventName; nothing here checks for a missing name.
     */
    private String _eventName;
    /**
     * Null when the no-argument constructor is used, or when the Builder never had addExtra
     * called, so readers of getExtras must handle null.
     */
    private HashMap<String, Object> _extras;

    /**
     * Leaves both name and extras null; the setters are the only way to fill them on an event made
     * this way.
     */
    public CyteriaEvent()
    {
    }

    /**
     * Copies the builder's map reference, not its entries. Example: addExtra("a", 1), build e1,
     * then addExtra("b", 2) leaves e1's extras holding both "a" and "b".
     */
    public CyteriaEvent(Builder builder)
    {
        this._eventName = builder._eventName;
        this._extras = builder._extras;
    }

    public String getEventName()
    {
        return _eventName;
    }

    /**
     * Returns the live map, not a copy, so changes made through it show in this event and in any
     * builder or event sharing the same map.
     */
    public HashMap<String, Object> getExtras()
    {
        return _extras;
    }

    public void setEventName(String eventName)
    {
        _eventName = eventName;
    }

    /**
     * Stores the given map as is; passing null clears the extras.
     */
    public void setExtras(HashMap<String, Object> extras)
    {
        _extras = extras;
    }

    /**
     * Chainable builder: each setter returns the same builder, so calls can be strung together
     * before build.
     */
    public static class Builder
    {
        private String _eventName;
        private HashMap<String, Object> _extras;

        public Builder()
        {
        }

        /**
         * Calling this again replaces the earlier name; the last call wins.
         */
        public Builder setName(String eventName)
        {
            _eventName = eventName;
            return this;
        }


        /**
         * Creates the map on the first call only, so a builder that never adds an extra produces
         * events with null extras. A repeated key overwrites the earlier value, because
         * HashMap.put replaces it.
         */
        public Builder addExtra(String key, Object value)
        {
            if (_extras == null)
                _extras = new HashMap<>();
            _extras.put(key, value);
            return this;
        }

        /**
         * Each call makes a new event, but all events from one builder share its current map.
         */
        public CyteriaEvent build()
        {
            return new CyteriaEvent(this);
        }
    }
}
