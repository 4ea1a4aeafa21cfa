/*
 * Declares the callbacks the SDK raises toward the event layer, plus setEventListener for
 * attaching the single consumer; EventHandler implements it by turning each call into a named
 * event. Callers invoke these methods as things happen, and the interface itself enforces no call
 * order.
 */
package com.ixlanor.ai.sdk.cyteria.events;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.configuration.ProfileNative;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

import java.util.HashMap;

public interface ICyteriaEventHandler {
    void onAfterTrigger(String taskName, int errorCode);

    void onAutoStartStartNative(int errorCode, String errorString);

    void onAutoStartStopNative(int errorCode);

    void onCalibrationCanceled(int result);

    void onCalibrationFinished(int result);

    void onCalibrationProgress(double progress);

    void onCalibrationTaskStartFailed(int result);

    void onCalibrationTaskStarting();

    void onCheckFWVersion(boolean isFactory, String currFWVersionName, String desiredFMVersionName);

    void onCloseSocket(int result, String protocol, int portNumber);

    void onConfigChanged(ScanConfig newConfig, ScanConfig currentConfig, boolean restartNeeded, ProfileNative currenProfile);

    void onConnectWiFiFailure(String connectSSID, String error);

    void onConnectWiFiSuccessful(String connectSSID);

    void onDBExtractionError(int dbErrorCode);

    void onESPBatteryLog(CyteriaBatteryInfo cyteriaBatteryInfo);

    void onESPEvent(String type, String ticks, String tag, String message);

    void onFwDownloadFailed(int result, int extendedError, String errorString);

    void onGetFileDescriptor(int result);

    void onGetProfileFinished(ProfileNative profile);

    void onGotTaskResult(String taskName, boolean gotAnySuccessfulData);

    void onGotCyteriaStatus(double status);

    void onNativeTrace(int severity, double ts, int lineNumber, String file, String function, String message);

    void onOTAFailure(String errorStr);

    void onOTAFinish(int result);

    void onOTARevert2Factory();

    void onOTAStart();

    /**
     * EventHandler forwards the four-argument form to the five-argument one with a null exception.
     */
    void onOpenSocket(int result, String protocol, int portNumber, String ip);

    void onOpenSocket(int result, String protocol, int portNumber, String ip, String exception);

    void onSDKInitializeEx(int result, int extendedError, String errorString);

    void onSDKSocketTimeout();

    void onScannerTaskCleanup(String taskName, int result);

    void onScannerTaskPause(String taskName, boolean isStopped);

    void onScannerTaskResume(String taskName, boolean isStopped);

    void onScannerTaskStarting(String taskName);

    /**
     * EventHandler publishes scanTime as "scan_time" alongside the average cycle time.
     */
    void onScannerTaskStopping(String taskName, long scanTime, double averageScanTime);

    void onSetProfileFailed(int errorCode, String errorString);

    void onSetProfileStart(ScanConfig newConfig, ProfileNative currentProfile);

    void onSetProfileSuccess();

    void onThresholdChanged(double threshold);

    void onUsbConnectionFailed(int errorCode, String errorString);

    /**
     * Despite the parameter name, this receives a full DeviceDescriptor, the same type as the
     * other USB callbacks.
     */
    void onUsbDeviceDisconnected(DeviceDescriptor deviceTypeName);

    void onUsbDeviceInserted(DeviceDescriptor device);

    void onUsbPermissionDenied(DeviceDescriptor device);

    void onUsbPermissionGranted(DeviceDescriptor device);

    void onCyteriaConnectionFailed(CyteriaConnectionError error);

    void onCyteriaSDKCleanup();

    void onCyteriaSDKInit();

    void onCyteriaSDKNativeConnect(int result);

    void onCyteriaSDKNativeDisconnect(int result);

    void onCyteriaSDKNativeStart(int result);

    void onCyteriaSDKNativeStop(int result);

    void onCyteriaStartCalibrationResult(int result);

    void onWiFiConnectAttempt(String connectMethod, String connectString);

    void onWiFiDisconnectAppAttempt();

    void onWiFiDisconnectedOSEvent();

    void onWifiConnectGetBatteryReceived(String data);

    /**
     * EventHandler treats the second string as the device model and the third as the serial
     * number, whatever the parameter names here suggest; it sanitizes the idData keys and splits
     * them into two events.
     */
    void onWifiConnectGetIdParsed(HashMap<String, String> idData, String idJson, String deviceSN);

    void onWifiConnectGetIdReceived(String data);

    /**
     * The listener type is nested in EventHandler, so this interface depends on that class.
     */
    void setEventListener(EventHandler.ICyteriaEventListener cyteriaEventListener);
}
