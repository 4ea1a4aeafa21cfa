/*
 * Builds the two starting configurations the SDK is set up with. The library config only gets
 * developer mode and debug logging when asked. The scan config is a raw 2D default between the
 * given elevations, with every arena bound and resolution cleared to null.
 */
package com.ixlanor.ai.sdk.cyteria.injection;

import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanMode;
import com.ixlanor.ai.sdk.cyteria.configuration.CyteriaLibConfig;

public class DefConfig
{
    /**
     * Dev mode and debug logging under cyteriaRoot are switched on only when evalKey is true.
     * Otherwise the config keeps its constructor defaults.
     */
    public static CyteriaLibConfig getDefaultLibConfig(String cyteriaRoot, boolean evalKey)
    {
        CyteriaLibConfig cyteriaLibConfig = new CyteriaLibConfig();
        if (evalKey)
        {
            cyteriaLibConfig.enableDevMode("YOUR_DEV_MODE_KEY");
            cyteriaLibConfig.enableDevLog(cyteriaRoot, "debug");
        }
        return cyteriaLibConfig;
    }

    public static ScanConfig getInitialScanConfig(int minElevationInDegrees, int maxElevationInDegrees)
    {
        ScanConfig scanConfig = ScanConfig.getDefaultScanConfig(ScanMode.RAW2D, minElevationInDegrees, maxElevationInDegrees);
        // All nine arena values are nulled after the default is built: X and Y min, max and
        // resolution, and Z start, end and resolution. None of the default's arena settings
        // therefore survive into the returned config.
        scanConfig.setArenaXMin(null);
        scanConfig.setArenaXMax(null);
        scanConfig.setArenaXRes(null);
        scanConfig.setArenaYMin(null);
        scanConfig.setArenaYMax(null);
        scanConfig.setArenaYRes(null);
        scanConfig.setArenaZStart(null);
        scanConfig.setArenaZEnd(null);
        scanConfig.setArenaZRes(null);
        return scanConfig;
    }
}
