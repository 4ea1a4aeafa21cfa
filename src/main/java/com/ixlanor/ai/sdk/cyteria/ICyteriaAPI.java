/*
 * Declares the low-level sensor interface: session start and stop, connection to any device,
 * through a handle or over a Wi-Fi socket, firmware download, profile and arena setup, triggering,
 * result retrieval, calibration, thresholds, recording and diagnostics. Most operations return an
 * int, and image results are requested by passing in a result object. getExtendedErrorNative and
 * getErrorStringNative expose an error code and an error text.
 */
package com.ixlanor.ai.sdk.cyteria;

import com.ixlanor.ai.sdk.cyteria.configuration.ProfileNative;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorResult;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import java.util.Map;

public interface ICyteriaAPI {
    int startNative(int flags);

    int stopNative();

    int connectAnyNative();

    int connectUsingHandleNative(int handle, String serialNumber);

    int enableWifiDeviceBySocketNative(int handle);

    int fwDownloadNative(int handle, String path);

    int setProfileNative(int profile);

    ProfileNative getProfileNative();

    /**
     * Each arena axis is set as a begin, end and spacing triple: R, X, Y and Z take a resolution,
     * while Theta and Phi take a step. The getters below read each axis back as a double array.
     */
    int setArenaRNative(double begin, double end, double resolution);

    int setArenaThetaNative(double begin, double end, double step);

    int setArenaPhiNative(double begin, double end, double step);

    int setArenaZNative(double begin, double end, double resolution);

    int setArenaXNative(double begin, double end, double resolution);

    int setArenaYNative(double begin, double end, double resolution);

    int setDynamicImageFilterNative(int flags);

    int setSettingsFolderNative(String path);

    int triggerNative();

    int[] getAntennaPairsNative();

    double[] getArenaPhiNative();

    double[] getArenaRNative();

    double[] getArenaThetaNative();

    double[] getArenaZNative();

    double[] getArenaXNative();

    double[] getArenaYNative();

    /**
     * Advanced parameters are looked up by a free-form name string and hold a double value.
     */
    double getAdvancedParameterNative(String name);

    int setAdvancedParameterNative(String name, double value);

    /**
     * Both calls take the result object plus MovementData, and only the knock-knock call adds a
     * clutterNeeded flag.
     */
    int getKnockKnockImage(ExtendedRawImageResult rawImageResults, MovementData movementData, boolean clutterNeeded);

    int getSweepImage(ExtendedRawImageResult rawImageResults, MovementData movementData);

    int getRawImageNative(RawImageResult rawImageResults);

    int getRawImageSliceNative(RawImageResult rawImageResults);

    InwallImagingTargetResult getImagingTargetsNative();

    HybridImageResult getHybridNative(RawImageResult rawImageResults);

    /**
     * The six arguments bound a box as min and max pairs for X, then Y, then Z.
     */
    BreathingMonitorResult getBreathingRate(double minX, double maxX, double minY, double maxY, double minZ, double maxZ);

    boolean getFallingIndicationNative();

    CyteriaEstimatedWallType getEstimatedWallTypeNative();

    void setGlobalFDNative(int fd);

    int getDynamicImageFilterNative();

    int getExtendedErrorNative();

    String getErrorStringNative();

    int getSupportedFeaturesNative();

    String getInstrumentsListNative();

    double[] getStatusNative();

    int startCalibrationNative();

    int cancelCalibrationNative();

    double getThresholdNative();

    int setThresholdNative(double threshold);

    int enableWifiDeviceNative(String manufacturerName, int productId);

    double getImageEnergyNative();

    int setKnockKnockMovementStatusNative(MovementData.MovementDirection movementStatus);

    Map<String, String> getDebugItemsNative();

    void setLogSeverityNative(int severity);

    /**
     * These five recording calls share their names with ISignalRecorderAPI methods, which take a
     * callback instead of returning an int.
     */
    int enableRecordingNative(String name, boolean append, boolean splitByRecordings);

    int renameLastRecordingNative(String newName, String previousRecordingId);

    int tagLastRecordingNative(String tag, String recordingId);

    int discardLastRecordingNative();

    int disableRecordingNative();

    int startImageSweep();

    int stopImageSweep();

    int disconnectNative();

    /**
     * The signal is chosen by a transmit antenna index and a receive antenna index.
     */
    double[] getSignalNative(int txAntennaIndex, int rxAntennaIndex);
}
