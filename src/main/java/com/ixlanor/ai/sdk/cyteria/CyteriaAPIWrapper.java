/*
 * Binds ICyteriaAPI to native code: each instance method is a JNI call into the libraries loaded
 * when the class initializes, covering connection, scanning, imaging, arena setup, calibration,
 * recording and settings. Static helpers return version strings, and handleNativeTrace forwards
 * trace data to the event handler of the current Cyteria instance.
 */
package com.ixlanor.ai.sdk.cyteria;

import com.ixlanor.ai.sdk.cyteria.configuration.ProfileNative;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorResult;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import java.util.Map;

/**
 * Java binding of the native Cyteria API; every native method resolves against the libraries
 * loaded in the static block, so the first use of this class loads them.
 */
public class CyteriaAPIWrapper implements ICyteriaAPI {

    static {
        // A library that cannot be found makes System.loadLibrary throw UnsatisfiedLinkError,
        // which fails initialization of this class, and later uses then throw
        // NoClassDefFoundError. Cyteria.getCyteriaLibVersionStr() avoids this class when the mock
        // provider is set.
        System.loadLibrary("usb-1.0");
        System.loadLibrary("CyteriaAPI");
        System.loadLibrary("cyteria-native");
    }

    private native static String getBuildVersionNative();

    private native static String getVersionNative();

    /**
     * Static, so a version can be read without a Cyteria instance, though it still loads the
     * native libraries.
     */
    public static String getBuildVersion() {
        return getBuildVersionNative();
    }

    /**
     * Also triggers the library load; Cyteria.getCyteriaVersion() calls it whether or not the mock
     * provider is set.
     */
    public static String getVersion() {
        return getVersionNative();
    }

    @Override
    public native int cancelCalibrationNative();

    @Override
    public native int connectAnyNative();

    @Override
    public native int connectUsingHandleNative(int handle, String rootHandler);

    @Override
    public native double[] getStatusNative();

    @Override
    public native String getErrorStringNative();

    @Override
    public native int startNative(int profile);

    @Override
    public native int stopNative();

    @Override
    public native int disconnectNative();

    @Override
    public native int triggerNative();

    @Override
    public native int getKnockKnockImage(ExtendedRawImageResult image, MovementData movementData,
                                         boolean filter);

    @Override
    public native int getRawImageNative(RawImageResult rawImage);

    @Override
    public native int getRawImageSliceNative(RawImageResult rawImage);

    @Override
    public native int getSweepImage(ExtendedRawImageResult image, MovementData movementData);

    @Override
    public native int startImageSweep();

    @Override
    public native int stopImageSweep();

    @Override
    public native HybridImageResult getHybridNative(RawImageResult rawImage);

    @Override
    public native double[] getSignalNative(int antennaRx, int antennaTx);

    @Override
    public native int[] getAntennaPairsNative();

    @Override
    public native ProfileNative getProfileNative();

    @Override
    public native boolean getFallingIndicationNative();

    @Override
    public native double getImageEnergyNative();

    @Override
    public native InwallImagingTargetResult getImagingTargetsNative();

    @Override
    public native void setGlobalFDNative(int fd);

    @Override
    public native int enableWifiDeviceBySocketNative(int fd);

    @Override
    public native int enableWifiDeviceNative(String ip, int port);

    @Override
    public native BreathingMonitorResult getBreathingRate(double minZ, double maxZ, double minX,
                                                          double maxX, double minY, double maxY);

    @Override
    public native int fwDownloadNative(int fd, String windowsPath);

    @Override
    public native int setKnockKnockMovementStatusNative(MovementData.MovementDirection movementStatus);

    /**
     * Each arena axis is set from a minimum, a maximum and a resolution; the matching
     * getArena*Native() getters below return that axis as a double array.
     */
    @Override
    public native int setArenaXNative(double xMin, double xMax, double xRes);

    @Override
    public native int setArenaYNative(double yMin, double yMax, double yRes);

    @Override
    public native int setArenaZNative(double zMin, double zMax, double zRes);

    @Override
    public native int setArenaPhiNative(double phiMin, double phiMax, double phiRes);

    @Override
    public native int setArenaThetaNative(double thetaMin, double thetaMax, double thetaRes);

    @Override
    public native int setArenaRNative(double rMin, double rMax, double rRes);

    @Override
    public native double[] getArenaXNative();

    @Override
    public native double[] getArenaYNative();

    @Override
    public native double[] getArenaZNative();

    @Override
    public native double[] getArenaPhiNative();

    @Override
    public native double[] getArenaThetaNative();

    @Override
    public native double[] getArenaRNative();

    @Override
    public native double getAdvancedParameterNative(String param);

    @Override
    public native int setAdvancedParameterNative(String param, double value);

    @Override
    public native int getDynamicImageFilterNative();

    @Override
    public native int setDynamicImageFilterNative(int filterType);

    @Override
    public native double getThresholdNative();

    @Override
    public native int setThresholdNative(double threshold);

    @Override
    public native String getInstrumentsListNative();

    @Override
    public native int setSettingsFolderNative(String settingsPath);

    @Override
    public native CyteriaEstimatedWallType getEstimatedWallTypeNative();

    @Override
    public native int setProfileNative(int profile);

    @Override
    public native void setLogSeverityNative(int logSeverity);

    @Override
    public native int startCalibrationNative();

    @Override
    public native int getSupportedFeaturesNative();

    @Override
    public native int getExtendedErrorNative();

    @Override
    public native int enableRecordingNative(String path, boolean recordRaw, boolean recordDebug);

    @Override
    public native int disableRecordingNative();

    @Override
    public native int renameLastRecordingNative(String path, String suffix);

    @Override
    public native int tagLastRecordingNative(String tag, String body);

    @Override
    public native int discardLastRecordingNative();

    @Override
    public native Map<String, String> getDebugItemsNative();

    public static void disableFeatureNative(int featureID) {}

    /**
     * Traces are dropped when there is no Cyteria instance, before init() or after cleanup(), or
     * when it has no event handler.
     */
    public static void handleNativeTrace(int severity, double arg1, int arg2, String arg3, String arg4, String arg5){
        Cyteria cyteria = Cyteria.getInstance();
        if (cyteria != null) {
            // The handler comes from the instance's module provider, so traces reach the mock
            // provider's handler when that provider is configured.
            ICyteriaEventHandler eventHandler = cyteria.getEventHandler();
            if (eventHandler != null) {
                eventHandler.onNativeTrace(severity, arg1, arg2, arg3, arg4, arg5);
            }
        }
    }
}
