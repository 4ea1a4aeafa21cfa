/*
 * Implements every ICyteriaEventHandler callback as an empty method, so each SDK event delivered
 * here is dropped. No state is kept and nothing is logged or forwarded. Because setEventListener
 * also ignores its argument, a listener registered through this handler never hears of connection,
 * calibration, scan, USB, Wi-Fi or OTA events. Passing it where a handler is required lets those
 * modules run without any reaction to what they report.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.configuration.ProfileNative;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

import java.util.HashMap;

public class MockEventHandler implements ICyteriaEventHandler
{
    @Override
    public void onOpenSocket(int port, String ip, int socket, String timestamp)
    {
    }

    /**
     * The overload with callerName is empty as well, so neither form of the socket-open event has
     * any effect.
     */
    @Override
    public void onOpenSocket(int port, String ip, int socket, String timestamp, String callerName)
    {
    }

    @Override
    public void onAfterTrigger(String uniqueId, int profile)
    {
    }

    @Override
    public void onAutoStartStartNative(int result, String timestamp)
    {
    }

    @Override
    public void onAutoStartStopNative(int result)
    {
    }

    /**
     * The calibration events are ignored from start failure through progress to finish or cancel;
     * the progress values are neither checked nor kept.
     */
    @Override
    public void onCalibrationCanceled(int status)
    {
    }

    @Override
    public void onCalibrationFinished(int status)
    {
    }

    @Override
    public void onCalibrationProgress(double progress)
    {
    }

    @Override
    public void onCalibrationTaskStartFailed(int status)
    {
    }

    @Override
    public void onCalibrationTaskStarting()
    {
    }

    @Override
    public void onCheckFWVersion(boolean force, String expectedVersion, String actualVersion)
    {
    }

    @Override
    public void onCloseSocket(int port, String ip, int socket)
    {
    }

    /**
     * The start and stop configs and the profile given here are not stored, so nothing later can
     * read back what a config change did.
     */
    @Override
    public void onConfigChanged(ScanConfig startConfig, ScanConfig stopConfig, boolean taskSuccessful, ProfileNative profileNative)
    {
    }

    @Override
    public void onConnectWiFiFailure(String ssid, String result)
    {
    }

    @Override
    public void onConnectWiFiSuccessful(String ssid)
    {
    }

    @Override
    public void onDBExtractionError(int result)
    {
    }

    @Override
    public void onESPBatteryLog(CyteriaBatteryInfo CyteriaBatteryInfo)
    {
    }

    @Override
    public void onESPEvent(String recorderName, String timestamp, String status, String tag)
    {
    }

    @Override
    public void onFwDownloadFailed(int status, int fd, String tag)
    {
    }

    @Override
    public void onGetFileDescriptor(int fd)
    {

    }

    @Override
    public void onGetProfileFinished(ProfileNative profileNative)
    {
    }

    @Override
    public void onGotTaskResult(String taskName, boolean stopOnCompletion)
    {
    }

    @Override
    public void onGotCyteriaStatus(double status)
    {
    }

    /**
     * Native trace lines are dropped, so nothing from the native side is logged through this
     * handler.
     */
    @Override
    public void onNativeTrace(int severity, double timestamp, int line, String function, String file, String message)
    {
    }

    /**
     * The OTA events, from start through failure, finish or factory revert, have no effect.
     */
    @Override
    public void onOTAFailure(String error)
    {

    }

    @Override
    public void onOTAFinish(int status)
    {

    }

    @Override
    public void onOTARevert2Factory()
    {

    }

    @Override
    public void onOTAStart()
    {

    }

    @Override
    public void onSDKInitializeEx(int deviceId, int deviceType, String serialNumber)
    {

    }

    @Override
    public void onSDKSocketTimeout()
    {

    }

    /**
     * Scanner task events (starting, pausing, resuming, stopping, cleanup) are all ignored, so
     * task timing and results go unrecorded.
     */
    @Override
    public void onScannerTaskCleanup(String taskName, int result)
    {

    }

    @Override
    public void onScannerTaskPause(String taskName, boolean force)
    {
    }

    @Override
    public void onScannerTaskResume(String taskName, boolean force)
    {
    }

    @Override
    public void onScannerTaskStarting(String tag)
    {
    }

    @Override
    public void onScannerTaskStopping(String tag, long startTime, double duration)
    {
    }

    @Override
    public void onSetProfileFailed(int social, String workflow)
    {
    }

    @Override
    public void onSetProfileStart(ScanConfig config, ProfileNative profile)
    {
    }

    @Override
    public void onSetProfileSuccess()
    {
    }

    @Override
    public void onThresholdChanged(double threshold)
    {
    }

    /**
     * USB connection failures, insertions, removals and permission results are ignored, so nothing
     * here reacts to hardware changes.
     */
    @Override
    public void onUsbConnectionFailed(int deviceId, String workflow)
    {
    }

    @Override
    public void onUsbDeviceDisconnected(DeviceDescriptor newValue)
    {
    }

    @Override
    public void onUsbDeviceInserted(DeviceDescriptor newValue)
    {
    }

    @Override
    public void onUsbPermissionDenied(DeviceDescriptor descriptor)
    {
    }

    @Override
    public void onUsbPermissionGranted(DeviceDescriptor descriptor)
    {
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error)
    {

    }

    @Override
    public void onCyteriaSDKCleanup()
    {

    }

    @Override
    public void onCyteriaSDKInit()
    {

    }

    @Override
    public void onCyteriaSDKNativeConnect(int status)
    {
    }

    @Override
    public void onCyteriaSDKNativeDisconnect(int status)
    {
    }

    @Override
    public void onCyteriaSDKNativeStart(int status)
    {
    }

    @Override
    public void onCyteriaSDKNativeStop(int status)
    {
    }

    @Override
    public void onCyteriaStartCalibrationResult(int status)
    {
    }

    /**
     * The Wi-Fi attempt, disconnect and connect-response events, including parsed ID values, are
     * dropped.
     */
    @Override
    public void onWiFiConnectAttempt(String ip, String port)
    {
    }

    @Override
    public void onWiFiDisconnectAppAttempt()
    {
    }

    @Override
    public void onWiFiDisconnectedOSEvent()
    {
    }

    @Override
    public void onWifiConnectGetBatteryReceived(String value)
    {
    }

    @Override
    public void onWifiConnectGetIdParsed(HashMap<String, String> jsonValues, String name, String timestamp)
    {
    }

    @Override
    public void onWifiConnectGetIdReceived(String jsonValue)
    {
    }

    /**
     * The listener is discarded, so no callback of this handler can ever reach it.
     */
    @Override
    public void setEventListener(EventHandler.ICyteriaEventListener eventListener)
    {
        // do nothing for mock
    }
}
