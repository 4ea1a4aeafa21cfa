/*
 * Receives SDK callbacks through ICyteriaEventHandler, builds one CyteriaEvent per callback with
 * CyteriaEvent.Builder, and hands it to notifyEvent, which forwards it to the listener set by
 * setEventListener. The handler's only state is the logger given at construction and that
 * listener. Each callback logs through the logger before building its event, except the auto-start
 * and profile callbacks, which skip logging. Nothing is queued: until a listener is set,
 * notifyEvent drops events, so setEventListener has to run before the callbacks that matter
 * arrive. onWifiConnectGetIdParsed is the one callback that emits two events.
 */
package com.ixlanor.ai.sdk.cyteria.events;

import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ILogger;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.configuration.ProfileNative;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns each SDK callback into a named CyteriaEvent, usually logs it first, and passes it to the
 * single registered listener. Listeners see only the event name and the extras. These strings, not
 * the method names, are what identify an event downstream, and several deliberately differ from
 * the method names.
 */
public class EventHandler implements ICyteriaEventHandler {

    /**
     * Resolves to "EventHandler" and tags every log call except onNativeTrace, which logs under
     * "NativeTrace".
     */
    private static final String LOG_TAG = EventHandler.class.getSimpleName();
    /**
     * Not null-checked in the constructor, yet nearly every callback calls it first, so a null
     * logger makes those callbacks throw before any event reaches the listener.
     */
    private ILogger _logger;
    /**
     * Null until setEventListener runs. Each later call replaces the listener rather than adding
     * one, and setting it back to null silences all events.
     */
    private ICyteriaEventListener _listener;

    /**
     * onEvent runs synchronously on whatever thread delivered the SDK callback, so a slow listener
     * delays the callback's return.
     */
    public interface ICyteriaEventListener {
        void onEvent(CyteriaEvent cyteriaEvent);
    }

    /**
     * Stores the logger only; no listener is attached yet, so events raised before
     * setEventListener are lost.
     */
    public EventHandler(ILogger logger) {
        _logger = logger;
    }

    /**
     * Public, so callers can push events of their own; it is also the point every callback below
     * routes through. A null listener means the event is discarded without error.
     */
    public void notifyEvent(CyteriaEvent cyteriaEvent) {
        if (_listener != null) {
            _listener.onEvent(cyteriaEvent);
        }
    }

    /**
     * Event name matches the method, and errorCode goes out under "result", as in most callbacks
     * that carry a status code.
     */
    @Override
    public void onAfterTrigger(String taskName, int errorCode) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " After trigger");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onAfterTrigger")
                .addExtra("taskName", taskName)
                .addExtra("result", errorCode)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Not logged; errorString is attached as "error_string" without a null check.
     */
    @Override
    public void onAutoStartStartNative(int errorCode, String errorString) {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onAutoStartStartNative")
                .addExtra("result", errorCode)
                .addExtra("error_string", errorString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Not logged; carries only the status code under "result".
     */
    @Override
    public void onAutoStartStopNative(int errorCode) {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onAutoStartStopNative")
                .addExtra("result", errorCode)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Cancellation and finish put their int under "value", not "result", so a listener reading
     * calibration outcomes must look up that key.
     */
    @Override
    public void onCalibrationCanceled(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, "calibration task cancled");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCalibrationCanceled")
                .addExtra("value", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Same shape as onCalibrationCanceled, differing only in the event name and log text.
     */
    @Override
    public void onCalibrationFinished(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, "calibration task finished");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCalibrationFinished")
                .addExtra("value", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * progress is passed through as a double with no clamping or rounding; the log prints it with
     * default double formatting, e.g. 0.5 as "0.5".
     */
    @Override
    public void onCalibrationProgress(double progress) {
        _logger.log(Log.VERBOSE, LOG_TAG, "calibration progress " + progress);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCalibrationProgress")
                .addExtra("progress", progress)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Start failure reports under "result"; onCyteriaStartCalibrationResult is a separate event
     * that uses the same key.
     */
    @Override
    public void onCalibrationTaskStartFailed(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, "calibration task failed with result " + result);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCalibrationTaskStartFailed")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Carries no extras; the event name is the whole message.
     */
    @Override
    public void onCalibrationTaskStarting() {
        _logger.log(Log.VERBOSE, LOG_TAG, "starting calibration task");

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCalibrationTaskStarting")
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Published as "onWiFiConnectOTA_CheckFWVersion", grouping it with the OTA events; the
     * desiredFMVersionName parameter surfaces under the key "desiredFWVersion".
     */
    @Override
    public void onCheckFWVersion(boolean isFactory, String currFWVersionName, String desiredFMVersionName) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk check fw version isFactory: " + isFactory + " currentFWVersion: " + currFWVersionName + " desiredFMVersionName: " + desiredFMVersionName);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectOTA_CheckFWVersion")
                .addExtra("isFactory", isFactory)
                .addExtra("currentFWVersion", currFWVersionName)
                .addExtra("desiredFWVersion", desiredFMVersionName)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Renamed to "onWiFiConnectApp_CloseSocket", sharing the onWiFiConnectApp_ prefix with the
     * open-socket, file-descriptor and get-id events.
     */
    @Override
    public void onCloseSocket(int result, String protocol, int portNumber) {
        _logger.log(Log.VERBOSE, LOG_TAG, " app close socket result: " + result + " protocol: " + protocol + " port: " + portNumber);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_CloseSocket")
                .addExtra("result", result)
                .addExtra("protocol", protocol)
                .addExtra("portNumber", portNumber)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * restartNeeded is published under "autoStart", not its own name. Both configs and the profile
     * are attached as objects, and only the two configs appear in the log line, through their
     * toString.
     */
    @Override
    public void onConfigChanged(ScanConfig newConfig, ScanConfig currentConfig, boolean restartNeeded, ProfileNative currenProfile) {
        _logger.log(Log.VERBOSE, LOG_TAG, "setConfiguration new config: " + newConfig + " oldConfig " + currentConfig);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onConfigChanged")
                .addExtra("newConfig", newConfig)
                .addExtra("currentConfig", currentConfig)
                .addExtra("autoStart", restartNeeded)
                .addExtra("currentProfile", currenProfile)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Logged at ERROR. The SSID travels under "connectString", the same key onWiFiConnectAttempt
     * uses for its connect string.
     */
    @Override
    public void onConnectWiFiFailure(String connectSSID, String error) {
        _logger.log(Log.ERROR, LOG_TAG, " sdk connect wifi failure ssid: " + connectSSID + " error: " + error);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onConnectWiFiFailure")
                .addExtra("connectString", connectSSID)
                .addExtra("error_string", error)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Success also uses "connectString" for the SSID, so success and failure events share that
     * key.
     */
    @Override
    public void onConnectWiFiSuccessful(String connectSSID) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk connect wifi successful ssid: " + connectSSID);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onConnectWiFiSuccessful")
                .addExtra("connectString", connectSSID)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Published as "onDBExtractError" with the code under "error_code"; the log line carries only
     * the method name, not the code.
     */
    @Override
    public void onDBExtractionError(int dbErrorCode) {
        _logger.log(Log.DEBUG, LOG_TAG, "onDBExtractionError");

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onDBExtractError")
                .addExtra("error_code", dbErrorCode)
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onESPBatteryLog(CyteriaBatteryInfo cyteriaBatteryInfo) {
        // cyteriaBatteryInfo is dereferenced for every extra below, so it must not be null.
        _logger.log(Log.VERBOSE, LOG_TAG, " on battery voltage has changed " + cyteriaBatteryInfo);

        // Voltage, temperature and temperature ratio become strings with three decimals under
        // Locale.US, so the decimal separator is a dot whatever the device locale; for example 3.7
        // becomes "3.700", and a null reading becomes "N/A". The other battery fields are attached
        // as returned, with no formatting or null substitution.
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onESPBatteryLog")
                .addExtra("Battery_present", cyteriaBatteryInfo.getBatteryPresent())
                .addExtra("Battery_state", cyteriaBatteryInfo.getState())
                .addExtra("Battery_voltage", cyteriaBatteryInfo.getVoltage() != null ? String.format(Locale.US, "%.3f", cyteriaBatteryInfo.getVoltage()) : "N/A")
                .addExtra("Charge_current", cyteriaBatteryInfo.getCurrent())
                .addExtra("Battery_temperature", cyteriaBatteryInfo.getTemperature() != null ? String.format(Locale.US, "%.3f", cyteriaBatteryInfo.getTemperature()) : "N/A")
                .addExtra("Battery_temperature_ratio", cyteriaBatteryInfo.getTemperatureRatio() != null ? String.format(Locale.US, "%.3f", cyteriaBatteryInfo.getTemperatureRatio()) : "N/A")
                .addExtra("USB_current", cyteriaBatteryInfo.getUsbCurrent())
                .addExtra("Delta_time", cyteriaBatteryInfo.getVoltageLastReadingTimeDeltaInSeconds())
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Published as "onESPTrace"; all four strings, ticks included, are forwarded as text under
     * "ESP_"-prefixed keys and never parsed.
     */
    @Override
    public void onESPEvent(String type, String ticks, String tag, String message) {
        _logger.log(Log.VERBOSE, LOG_TAG, " ESP log: " + "type: " + type + " ticks: " + ticks + " tag: " + tag + " message: " + message);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onESPTrace")
                .addExtra("ESP_type", type)
                .addExtra("ESP_ticks", ticks)
                .addExtra("ESP_tag", tag)
                .addExtra("ESP_message", message)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Carries the result, extended_error and error_string triple that onSDKInitializeEx also uses.
     */
    @Override
    public void onFwDownloadFailed(int result, int extendedError, String errorString) {
        _logger.log(Log.DEBUG, LOG_TAG, "Cyteria connection failed - result: " + result + " extendedError: " + extendedError + " error str: " + errorString);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onFwDownloadFailed")
                .addExtra("result", result)
                .addExtra("extended_error", extendedError)
                .addExtra("error_string", errorString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Reported under "value" and named with the onWiFiConnectApp_ prefix.
     */
    @Override
    public void onGetFileDescriptor(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk get file descriptor: " + result);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_GetFileDescriptor")
                .addExtra("value", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Not logged; published as "onGetProfile" with the profile under "currentProfile", the key
     * onConfigChanged also uses.
     */
    @Override
    public void onGetProfileFinished(ProfileNative profile) {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onGetProfile")
                .addExtra("currentProfile", profile)
                .build();
        notifyEvent(cyteriaEvent);

    }

    /**
     * gotAnySuccessfulData is exposed as the boolean "success"; the log line renders it as
     * "success" or "failed".
     */
    @Override
    public void onGotTaskResult(String taskName, boolean gotAnySuccessfulData) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " after getResult " + (gotAnySuccessfulData ? "success" : "failed"));

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onGotTaskResult")
                .addExtra("taskName", taskName)
                .addExtra("success", gotAnySuccessfulData)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * The double status goes out under "appStatus".
     */
    @Override
    public void onGotCyteriaStatus(double status) {
        _logger.log(Log.DEBUG, LOG_TAG, "onGotCyteriaStatus" + " - App Status: " + status);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onGotCyteriaStatus")
                .addExtra("appStatus", status)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * severity is handed straight to the logger as the priority instead of a fixed Log level, and
     * the tag is "NativeTrace" rather than LOG_TAG. Every argument is then republished under a
     * "trace_"-prefixed key with the event name "onSDKNativeTrace".
     */
    @Override
    public void onNativeTrace(int severity, double timestampInSec, int lineNumber, String fileName, String functionName, String message) {
        _logger.log(severity, "NativeTrace", severity + " " + timestampInSec + " lineNum: " + lineNumber + " fileName: " + fileName + " funcName: " + functionName + " msg: " + message);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSDKNativeTrace")
                .addExtra("trace_severity", severity)
                .addExtra("trace_timestamp", timestampInSec)
                .addExtra("trace_line_number", lineNumber)
                .addExtra("trace_file_name", fileName)
                .addExtra("trace_function_name", functionName)
                .addExtra("trace_message", message)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Logged at ERROR; the message goes out as "error_string".
     */
    @Override
    public void onOTAFailure(String error) {
        _logger.log(Log.ERROR, LOG_TAG, " app OTA failure error: " + error);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectOTA_OTAFailure")
                .addExtra("error_string", error)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * All OTA callbacks are renamed with the "onWiFiConnectOTA_" prefix; finish carries its code
     * under "result".
     */
    @Override
    public void onOTAFinish(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, " app OTA finished result: " + result);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectOTA_OTAFinish")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Carries no extras beyond its name.
     */
    @Override
    public void onOTARevert2Factory() {
        _logger.log(Log.VERBOSE, LOG_TAG, " app OTA revert to factory");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectOTA_Revert2Factory")
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Like the revert event, start carries no extras.
     */
    @Override
    public void onOTAStart() {
        _logger.log(Log.VERBOSE, LOG_TAG, " app OTA start");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectOTA_OTAStart")
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Delegates with a null exception, so on this path the overload below never adds an
     * "Exception" extra.
     */
    @Override
    public void onOpenSocket(int result, String protocol, int portNumber, String ip) {
        onOpenSocket(result, protocol, portNumber, ip, null);
    }

    /**
     * Only result, protocol and portNumber are always present; the log line leaves out ip and
     * exception.
     */
    @Override
    public void onOpenSocket(int result, String protocol, int portNumber, String ip, String exception) {
        _logger.log(Log.VERBOSE, LOG_TAG, " app open socket result: " + result + " protocol: " + protocol + " port: " + portNumber);
        CyteriaEvent.Builder cyteriaEventBuilder = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_OpenSocket")
                .addExtra("result", result)
                .addExtra("protocol", protocol)
                .addExtra("portNumber", portNumber);

        // IP and Exception are optional keys, added only when non-null, so listeners must handle
        // the key being absent rather than expect a null value.
        if (ip != null) {
            cyteriaEventBuilder.addExtra("IP", ip);
        }

        if (exception != null) {
            cyteriaEventBuilder.addExtra("Exception", exception);
        }

        notifyEvent(cyteriaEventBuilder.build());
    }

    /**
     * Uses the same three keys as onFwDownloadFailed.
     */
    @Override
    public void onSDKInitializeEx(int result, int extendedError, String errorString) {
        _logger.log(Log.DEBUG, LOG_TAG, "onSDKInitialzedEx " + result + " extendedError: " + extendedError + " error str: " + errorString);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSDKInitializeEx")
                .addExtra("result", result)
                .addExtra("extended_error", extendedError)
                .addExtra("error_string", errorString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Logged at ERROR and published as "onWiFiConnectSDK_SocketTimeout" with no extras.
     */
    @Override
    public void onSDKSocketTimeout() {
        _logger.log(Log.ERROR, LOG_TAG, " sdk socket timeout");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectSDK_SocketTimeout")
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * stopResult goes out under "result".
     */
    @Override
    public void onScannerTaskCleanup(String taskName, int stopResult) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " cleanup scanner task, stop result " + stopResult);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onScannerTaskCleanup")
                .addExtra("taskName", taskName)
                .addExtra("result", stopResult)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Pause and resume publish the same two extras; isStopped stays a boolean, while the log
     * renders it as "Stopped" or "Running".
     */
    @Override
    public void onScannerTaskPause(String taskName, boolean isStopped) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " pause scanner task, current state: " + (isStopped ? "Stopped" : "Running"));
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onScannerTaskPause")
                .addExtra("taskName", taskName)
                .addExtra("isStopped", isStopped)
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onScannerTaskResume(String taskName, boolean isStopped) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " resume scanner task, current state: " + (isStopped ? "Stopped" : "Running"));
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onScannerTaskResume")
                .addExtra("taskName", taskName)
                .addExtra("isStopped", isStopped)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Only the task name is attached.
     */
    @Override
    public void onScannerTaskStarting(String taskName) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " starting scanner task");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onScannerTaskStarting")
                .addExtra("taskName", taskName)
                .build();

        notifyEvent(cyteriaEvent);

    }

    /**
     * scanTimeStartTimeInMiliSec is published as "scan_time" and averageScanTime as
     * "avg_cycle_time"; neither is converted, and neither appears in the log.
     */
    @Override
    public void onScannerTaskStopping(String taskName, long scanTimeStartTimeInMiliSec, double averageScanTime) {
        _logger.log(Log.VERBOSE, LOG_TAG, taskName + " Stopping scanner task");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onScannerTaskStopping")
                .addExtra("taskName", taskName)
                .addExtra("scan_time", scanTimeStartTimeInMiliSec)
                .addExtra("avg_cycle_time", averageScanTime)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * The three profile callbacks skip logging; failure carries "error_code" and "error_string".
     */
    @Override
    public void onSetProfileFailed(int errorCode, String errorString) {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSetProfileFailed")
                .addExtra("error_code", errorCode)
                .addExtra("error_string", errorString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * newConfig is attached under the same "newConfig" key onConfigChanged uses.
     */
    @Override
    public void onSetProfileStart(ScanConfig newConfig, ProfileNative currentProfile) {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSetProfileStart")
                .addExtra("newConfig", newConfig)
                .build();
        notifyEvent(cyteriaEvent);

    }

    /**
     * No extras; the event name alone signals success.
     */
    @Override
    public void onSetProfileSuccess() {
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSetProfileSuccess")
                .build();
        notifyEvent(cyteriaEvent);
    }

    /**
     * The threshold is forwarded unchanged as a double.
     */
    @Override
    public void onThresholdChanged(double threshold) {
        _logger.log(Log.DEBUG, LOG_TAG, "Settings Threshold to " + threshold);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onThresholdChanged")
                .addExtra("threshold", threshold)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Published as "onOSUsbConnectionFailed"; the log line includes the code but not errorString.
     */
    @Override
    public void onUsbConnectionFailed(final int errorCode, final String errorString) {
        _logger.log(Log.DEBUG, LOG_TAG, "usb connection failed - errorCode: " + errorCode);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onOSUsbConnectionFailed")
                .addExtra("result", errorCode)
                .addExtra("error_string", errorString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * deviceDescriptor is dereferenced for the log line before the event is built, so a null
     * descriptor throws and no event is sent. The same holds for the inserted and permission
     * callbacks below.
     */
    @Override
    public void onUsbDeviceDisconnected(DeviceDescriptor deviceDescriptor) {
        _logger.log(Log.DEBUG, LOG_TAG, "onUsbDeviceDisconnected" + " name:" + deviceDescriptor.getProductName());

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onUsbDeviceDisconnected")
                .addExtra("device", deviceDescriptor)
                .build();
        notifyEvent(cyteriaEvent);
    }

    /**
     * Besides the descriptor object, the serial number is copied into its own "serial" extra,
     * which the disconnect and permission events do not have.
     */
    @Override
    public void onUsbDeviceInserted(DeviceDescriptor deviceDescriptor) {
        _logger.log(Log.DEBUG, LOG_TAG, "onUsbDeviceInserted" + " name:" + deviceDescriptor.getProductName());

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onUsbDeviceInserted")
                .addExtra("device", deviceDescriptor)
                .addExtra("serial", deviceDescriptor.getSerialNumber())
                .build();
        notifyEvent(cyteriaEvent);
    }

    /**
     * Permission outcomes log at INFO, above the DEBUG level used for insert and disconnect.
     */
    @Override
    public void onUsbPermissionDenied(DeviceDescriptor device) {
        String deviceName = device.getProductName();
        _logger.log(Log.INFO, LOG_TAG, "permission denied for usb device " + deviceName);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onUsbPermissionDenied")
                .addExtra("device", device)
                .build();
        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onUsbPermissionGranted(DeviceDescriptor device) {
        String deviceName = device.getProductName();
        _logger.log(Log.INFO, LOG_TAG, "permission granted for usb device " + deviceName);

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onUsbPermissionGranted")
                .addExtra("device", device)
                .build();
        notifyEvent(cyteriaEvent);
    }

    /**
     * The error object is unpacked into separate extras, and its formatted string is used only in
     * the log. error must not be null, since getFormattedString is called first.
     */
    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        _logger.log(Log.DEBUG, LOG_TAG, "Cyteria connection failed - result: " + error.getFormattedString());

        CyteriaEvent.Builder cyteriaEventBuilder = new CyteriaEvent.Builder()
                .setName("onCyteriaConnectionFailed")
                .addExtra("result", error.getNativeResult())
                .addExtra("error_code", error.getErrorCode())
                .addExtra("extended_error", error.getNativeExtendedError())
                .addExtra("error_string", error.getNativeExtendedString());

        // ApiName is optional and appears only when the error object returns one.
        if (error.getApiName() != null) {
            cyteriaEventBuilder.addExtra("ApiName", error.getApiName());
        }

        notifyEvent(cyteriaEventBuilder.build());
    }

    /**
     * Init and cleanup carry no extras and log at VERBOSE.
     */
    @Override
    public void onCyteriaSDKCleanup() {
        _logger.log(Log.VERBOSE, LOG_TAG, "CyteriaSDK cleanup");

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCyteriaSDKCleanup")
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onCyteriaSDKInit() {
        _logger.log(Log.VERBOSE, LOG_TAG, "CyteriaSDK init");

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCyteriaSDKInit")
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * The four native lifecycle callbacks are renamed to "onSDKNative...Result" and each carries
     * only "result"; disconnect is the only one logged at ERROR.
     */
    @Override
    public void onCyteriaSDKNativeConnect(int result) {
        _logger.log(Log.DEBUG, LOG_TAG, "onCyteriaSDKNativeConnect");

        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSDKNativeConnectResult")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onCyteriaSDKNativeDisconnect(int result) {
        _logger.log(Log.ERROR, LOG_TAG, " sdk native disconnect result " + result);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSDKNativeDisconnectResult")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onCyteriaSDKNativeStart(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk native start result " + result);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSDKNativeStartResult")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onCyteriaSDKNativeStop(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk native stop result " + result);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onSDKNativeStopResult")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Kept distinct from onCalibrationTaskStartFailed, although both publish a single "result".
     */
    @Override
    public void onCyteriaStartCalibrationResult(int result) {
        _logger.log(Log.VERBOSE, LOG_TAG, "library calibration start failed with result " + result);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onCyteriaStartCalibrationResult")
                .addExtra("result", result)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Published as "onWiFiSetup_ConnectAttempt". connectMethod goes under the capitalized key
     * "ConnectMethod", while connectString keeps lower camel case.
     */
    @Override
    public void onWiFiConnectAttempt(String connectMethod, String connectString) {
        _logger.log(Log.VERBOSE, LOG_TAG, " app wifi connect attempt connectMethod: " + connectMethod + " connectString: " + connectString);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_ConnectAttempt")
                .addExtra("ConnectMethod", connectMethod)
                .addExtra("connectString", connectString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Published as "onWiFiDisconnect_CfgCleanup"; both disconnect callbacks log at ERROR and carry
     * no extras.
     */
    @Override
    public void onWiFiDisconnectAppAttempt() {
        _logger.log(Log.ERROR, LOG_TAG, " sdk wifi disconnected app attempt");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiDisconnect_CfgCleanup")
                .build();

        notifyEvent(cyteriaEvent);
    }

    @Override
    public void onWiFiDisconnectedOSEvent() {
        _logger.log(Log.ERROR, LOG_TAG, " sdk wifi disconnected OS event ");
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiDisconnect_OSEvent")
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * The raw battery reply string is forwarded unparsed under "GetBattery_string".
     */
    @Override
    public void onWifiConnectGetBatteryReceived(String batteryMsg) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk get battery. received: " + batteryMsg);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_GetBatteryReceived")
                .addExtra("GetBattery_string", batteryMsg)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Splits one parsed id map into two events. Keys are first rewritten to ASCII letters, digits
     * and underscores, then routed by a case-insensitive "battery" prefix. A null map throws
     * before either event is sent.
     */
    @Override
    public void onWifiConnectGetIdParsed(HashMap<String, String> deviceIdParametersMap, String deviceModel, String serialNumber) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk get id. parsed: " + deviceModel + " serialNumber: " + serialNumber);

        CyteriaEvent.Builder cyteriaExistingIdEventBuilder = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_GetIDParsed");

        CyteriaEvent.Builder cyteriaBatteryEventBuilder = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_GetIDBatteryParameters");

        // Battery parameters go to their own event, everything else to the id event
        for (Map.Entry<String, String> entry : deviceIdParametersMap.entrySet()) {
            // Every character outside A-Z, a-z and 0-9 becomes an underscore, e.g. "Battery-Level"
            // becomes "Battery_Level" and "fw.version" becomes "fw_version". Distinct raw keys can
            // collapse into one, such as "a-b" and "a.b" into "a_b"; which value then survives
            // depends on the builder and on HashMap iteration order.
            String key = entry.getKey().replaceAll("[^A-Za-z0-9]", "_");
            // The prefix test runs on the lowercased sanitized key, so "BATTERY_x" and
            // "battery.level" both go to the battery event, while "main_battery" does not.
            if (key.toLowerCase().startsWith("battery")) {
                cyteriaBatteryEventBuilder.addExtra(key, entry.getValue());
            } else {
                cyteriaExistingIdEventBuilder.addExtra(key, entry.getValue());
            }
        }

        // Model and serial are added after the map entries, and only to the id event.
        cyteriaExistingIdEventBuilder
                .addExtra("device_model", deviceModel)
                .addExtra("serial_number", serialNumber);

        // Both events are always sent, id first, even when the map holds no battery keys and the
        // battery event has no extras.
        notifyEvent(cyteriaExistingIdEventBuilder.build());
        notifyEvent(cyteriaBatteryEventBuilder.build());
    }

    /**
     * The unparsed id string is forwarded under "GetID_string".
     */
    @Override
    public void onWifiConnectGetIdReceived(String idString) {
        _logger.log(Log.VERBOSE, LOG_TAG, " sdk get id. received: " + idString);
        CyteriaEvent cyteriaEvent = new CyteriaEvent.Builder()
                .setName("onWiFiConnectApp_GetIDReceived")
                .addExtra("GetID_string", idString)
                .build();

        notifyEvent(cyteriaEvent);
    }

    /**
     * Replaces any earlier listener; only one can be attached at a time.
     */
    @Override
    public void setEventListener(ICyteriaEventListener listener) {
        this._listener = listener;
    }
}
