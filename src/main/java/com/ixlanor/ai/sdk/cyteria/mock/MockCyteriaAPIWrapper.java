/*
 * Implements the native SDK interface in plain Java, so the modules can run with no device
 * attached. Most calls return 0 and change nothing. The getters that return data give fixed values
 * (arena X and Y ranges, one imaging target, a connected status, a wall estimate) or freshly
 * randomized 14 by 11 images. The only state is the pan sweep. startNative resets the slice count,
 * setKnockKnockMovementStatusNative sets the direction, and each getKnockKnockImage call adds a
 * slice, with forceModelInput true on the last call to end the sweep. getHybridNative and
 * getDebugItemsNative build their results from the other getters.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.AppStatus;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.CyteriaEstimatedWallType;
import com.ixlanor.ai.sdk.cyteria.configuration.ProfileNative;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.breathing.BreathingMonitorResult;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class MockCyteriaAPIWrapper implements ICyteriaAPI
{
    /**
     * The width of one pan sweep slice, in centimetres.
     */
    static final double PAN_SLICE_CM = 2.0;
    /**
     * The slices of the pan sweep since the last start, and its direction.
     */
    int panSlices;
    /**
     * Starts as DIRECTION_RIGHT and is not reset by startNative, so a direction set for one sweep
     * carries into the next.
     */
    MovementData.MovementDirection panDirection = MovementData.MovementDirection.DIRECTION_RIGHT;


    public MockCyteriaAPIWrapper()
    {
    }

    @Override
    public int cancelCalibrationNative()
    {
        return 0;
    }

    @Override
    public int connectAnyNative()
    {
        return 0;
    }

    @Override
    public int connectUsingHandleNative(int deviceHandle, String hardwareSpecification)
    {
        return 0;
    }

    @Override
    public int disableRecordingNative()
    {
        return 0;
    }

    @Override
    public int discardLastRecordingNative()
    {
        return 0;
    }

    @Override
    public int disconnectNative()
    {
        return 0;
    }

    @Override
    public int enableRecordingNative(String espFolderPath, boolean keepEspFolder, boolean isUiHashedMode)
    {
        return 0;
    }

    @Override
    public int enableWifiDeviceBySocketNative(int socket)
    {
        return 0;
    }

    @Override
    public int enableWifiDeviceNative(String ipAddress, int flags)
    {
        return 0;
    }

    @Override
    public int fwDownloadNative(int flags, String reason)
    {
        return 0;
    }

    /**
     * Returns 0 for any name, and setAdvancedParameterNative stores nothing, so a value that was
     * set is never read back here.
     */
    @Override
    public double getAdvancedParameterNative(String details)
    {
        return 0;
    }

    @Override
    public int[] getAntennaPairsNative()
    {
        return new int[0];
    }

    /**
     * The phi, R, theta and Z ranges come back as empty arrays; only X and Y carry values.
     */
    @Override
    public double[] getArenaPhiNative()
    {
        return new double[0];
    }

    @Override
    public double[] getArenaRNative()
    {
        return new double[0];
    }

    @Override
    public double[] getArenaThetaNative()
    {
        return new double[0];
    }

    /**
     * X and Y stay fixed whatever the arena setters were given, since those setters store nothing.
     */
    @Override
    public double[] getArenaXNative()
    {
        return new double[]{-4, 4};
    }

    @Override
    public double[] getArenaYNative()
    {
        return new double[]{-1, 6};
    }

    @Override
    public double[] getArenaZNative()
    {
        return new double[0];
    }


    /**
     * Returns null, as does getInstrumentsListNative.
     * Callers must handle null.
     */
    @Override
    public BreathingMonitorResult getBreathingRate(double minDistance, double maxDistance, double dominanceRatio, double confidence, double sensitivity, double maxDeviation)
    {
        return null;
    }

    @Override
    public Map<String, String> getDebugItemsNative()
    {
        // The native library's debug items, name to value; here the mock's own target position
        // (metres, "(x, y)") and readings.
        Map<String, String> items = new LinkedHashMap<>();
        // A fresh result from getImagingTargetsNative always holds its one target, so get(0) finds
        // it; image energy and threshold are the 0 their getters return.
        InwallImagingTarget target = getImagingTargetsNative().getTargets().get(0);
        items.put("stud_pos", "(" + target.getxPosCm() / 100 + ", " + target.getyPosCm() / 100 + ")");
        items.put("image_energy", String.valueOf(getImageEnergyNative()));
        items.put("threshold", String.valueOf(getThresholdNative()));
        return items;
    }

    @Override
    public int getDynamicImageFilterNative()
    {
        return 0;
    }

    @Override
    public CyteriaEstimatedWallType getEstimatedWallTypeNative()
    {
        // A new object with the same fixed eps, pl and wall type on every call.
        CyteriaEstimatedWallType estimatedWallType = new CyteriaEstimatedWallType();
        estimatedWallType.setEps(0.0);
        estimatedWallType.setPl(0.0);
        estimatedWallType.setWallType(3);
        return estimatedWallType;
    }

    @Override
    public String getErrorStringNative()
    {
        // Fixed text, while getExtendedErrorNative still reports 0.
        return "Mock Error";
    }

    @Override
    public int getExtendedErrorNative()
    {
        return 0;
    }

    @Override
    public boolean getFallingIndicationNative()
    {
        return false;
    }

    /**
     * The raw image and the targets of this mock, together.
     */
    @Override
    public HybridImageResult getHybridNative(RawImageResult rawImageResult)
    {
        // The caller's rawImageResult is filled with random pixels first and then set into the
        // result, next to a target list built for this call.
        getRawImageNative(rawImageResult);
        HybridImageResult hybridImageResult = new HybridImageResult();
        hybridImageResult.setRawImageResult(rawImageResult);
        hybridImageResult.setImagingTargetResult(getImagingTargetsNative());
        return hybridImageResult;
    }

    @Override
    public double getImageEnergyNative()
    {
        return 0;
    }

    @Override
    public InwallImagingTargetResult getImagingTargetsNative()
    {
        // Built anew on each call: a count of 1 and a list with one target at fixed values, so the
        // count and the list size agree.
        InwallImagingTargetResult inwallImagingTargetResult = new InwallImagingTargetResult();
        inwallImagingTargetResult.setNumOfTargets(1);
        List<InwallImagingTarget> listImagingTargets = new ArrayList<InwallImagingTarget>();
        InwallImagingTarget inwallImagingTarget = new InwallImagingTarget(1, 90.0, 2.0, 3.0, 1.0, 5.0, 1.0);
        listImagingTargets.add(inwallImagingTarget);
        inwallImagingTargetResult.setTargets(listImagingTargets);
        return inwallImagingTargetResult;
    }

    @Override
    public String getInstrumentsListNative()
    {
        return null;
    }

    /**
     * A pan sweep: each call adds a raw image slice of PAN_SLICE_CM along x, moving in the
     * direction last set; the forced last call gives the processed image, once moving stopped.
     */
    @Override
    public int getKnockKnockImage(ExtendedRawImageResult extendedRawImageResult, MovementData movementData, boolean forceModelInput)
    {
        // Each slice fills the buffer with new random pixels before the axes are set. After
        // startNative, the first call makes panSlices 1, so xMax is 2.0 and movingStarted is true.
        // A third call gives xMax 6.0 with movingStarted false. x always starts at 0, whatever the
        // direction.
        getRawImageSliceNative(extendedRawImageResult);
        panSlices++;
        extendedRawImageResult.setxAaxisMin(0);
        extendedRawImageResult.setxAaxisMax(panSlices * PAN_SLICE_CM);
        extendedRawImageResult.setyAaxisMin(0);
        extendedRawImageResult.setyAaxisMax(extendedRawImageResult.getHeight());
        // forceModelInput sets both the processed flag and the movement state. True gives
        // processed, not moving and stopped; false gives unprocessed and moving.
        extendedRawImageResult.setProcessed(forceModelInput);
        // The direction is passed as the ordinal of the value last stored by
        // setKnockKnockMovementStatusNative.
        movementData.setDirection(panDirection.ordinal());
        movementData.setMovingStarted(panSlices == 1);
        movementData.setMoving(!forceModelInput);
        movementData.setMovingStopped(forceModelInput);
        return 0;
    }

    @Override
    public int getSupportedFeaturesNative()
    {
        return 0;
    }

    /**
     * Leaves both arguments untouched, unlike getKnockKnockImage, and startImageSweep and
     * stopImageSweep keep no state for it.
     */
    @Override
    public int getSweepImage(ExtendedRawImageResult extendedRawImageResult, MovementData movementData)
    {
        return 0;
    }

    @Override
    public double getThresholdNative()
    {
        return 0;
    }

    @Override
    public void setGlobalFDNative(int clientFd)
    {

    }

    @Override
    public int renameLastRecordingNative(String oldName, String newName)
    {
        return 0;
    }

    @Override
    public int setAdvancedParameterNative(String details, double result)
    {
        return 0;
    }

    @Override
    public int setArenaPhiNative(double maxPhiInDegrees, double phiResolutionInDegrees, double minPhiInDegrees)
    {
        return 0;
    }

    @Override
    public int setArenaRNative(double maxRInMeters, double minRInMeters, double rResolutionInMeters)
    {
        return 0;
    }

    @Override
    public int setArenaThetaNative(double maxThetaInDegrees, double thetaResolutionInDegrees, double minThetaInDegrees)
    {
        return 0;
    }

    @Override
    public int setArenaXNative(double maxXInMeters, double xResolutionInMeters, double minXInMeters)
    {
        return 0;
    }

    @Override
    public int setArenaYNative(double maxYInMeters, double yResolutionInMeters, double minYInMeters)
    {
        return 0;
    }

    @Override
    public int setArenaZNative(double maxZInMeters, double zResolutionInMeters, double minZInMeters)
    {
        return 0;
    }


    @Override
    public int setDynamicImageFilterNative(int condition)
    {
        return 0;
    }

    @Override
    public int setKnockKnockMovementStatusNative(MovementData.MovementDirection movementDirection)
    {
        // Read by every later getKnockKnockImage until changed again.
        panDirection = movementDirection;
        return 0;
    }

    @Override
    public void setLogSeverityNative(int logLevel)
    {

    }

    @Override
    public int setProfileNative(int profile)
    {
        return 0;
    }

    @Override
    public int setSettingsFolderNative(String settingsFolder)
    {
        return 0;
    }

    @Override
    public int setThresholdNative(double threshold)
    {
        return 0;
    }

    @Override
    public int startCalibrationNative()
    {
        return 0;
    }

    @Override
    public int startImageSweep()
    {
        return 0;
    }

    @Override
    public int startNative(int mode)
    {
        // Only the slice count is reset, so the next getKnockKnockImage reports movingStarted and
        // an x range of one slice.
        panSlices = 0;
        return 0;
    }

    @Override
    public int stopImageSweep()
    {
        return 0;
    }

    @Override
    public int stopNative()
    {
        return 0;
    }

    @Override
    public int tagLastRecordingNative(String tag, String cycleId)
    {
        return 0;
    }

    @Override
    public double[] getSignalNative(int antennaPairHandle /*not used*/, int sampleHandle /*not used*/)
    {
        // Returns an empty array for any handles.
        return new double[0];
    }

    @Override
    public int triggerNative()
    {
        return 0;
    }

    @Override
    public ProfileNative getProfileNative()
    {
        // A new default ProfileNative on each call; setProfileNative stores nothing, so a profile
        // that was set is not returned here.
        return new ProfileNative();
    }

    @Override
    public int getRawImageNative(RawImageResult rawImageResult)
    {
        // Seeded with the current time in milliseconds, so two calls within the same millisecond
        // produce identical pixels.
        Random random = new Random(System.currentTimeMillis());
        int sizeX = 14;
        int sizeY = 11;

        // A buffer is allocated only when none exists: 14 × 11 ints × 4 bytes = 616 bytes. An
        // existing buffer is reused and written from its current position.
        if (rawImageResult.getData() == null) {
            rawImageResult.setData(ByteBuffer.allocate(4 * sizeX * sizeY));
        }

        int sizeZ = 1;
        rawImageResult.setSizeX(sizeX);
        rawImageResult.setSizeY(sizeY);
        rawImageResult.setSizeZ(sizeZ);

        // The byte order is set on every call before the ints are put, so a reused buffer also
        // gets native order.
        rawImageResult.getData().order(ByteOrder.nativeOrder());

        for (int j = 0; j < sizeY; j++)
        {
            for (int i = 0; i < sizeX; i++)
            {
                // nextInt(255) yields 0 to 254 for each pixel.
                rawImageResult.getData().putInt(random.nextInt(255));
            }

        }

        ((Buffer) rawImageResult.getData()).rewind();
        // The rewind above puts the position back at 0, so readers start at the first pixel and
        // the next fill of the same buffer writes from the start.
        return 0;
    }

    @Override
    public int getRawImageSliceNative(RawImageResult rawImageResult)
    {
        // Same fill as getRawImageNative: 14 by 11 random ints in native order, rewound at the
        // end. getKnockKnockImage calls this for each slice.
        Random random = new Random(System.currentTimeMillis());
        int sizeX = 14;
        int sizeY = 11;

        if (rawImageResult.getData() == null) {
            rawImageResult.setData(ByteBuffer.allocate(4 * sizeX * sizeY));
        }

        int sizeZ = 1;
        rawImageResult.setSizeX(sizeX);
        rawImageResult.setSizeY(sizeY);
        rawImageResult.setSizeZ(sizeZ);

        rawImageResult.getData().order(ByteOrder.nativeOrder());

        for (int j = 0; j < sizeY; j++)
        {
            for (int i = 0; i < sizeX; i++)
            {
                rawImageResult.getData().putInt(random.nextInt(255));
            }

        }

        ((Buffer) rawImageResult.getData()).rewind();
        return 0;
    }


    @Override
    public double[] getStatusNative()
    {
        // Index 0 holds the ordinal of STATUS_CONNECTED; index 1 is always 0.
        double[] results = new double[2];
        results[0] = AppStatus.STATUS_CONNECTED.ordinal();
        results[1] = 0;
        return results;
    }
}
