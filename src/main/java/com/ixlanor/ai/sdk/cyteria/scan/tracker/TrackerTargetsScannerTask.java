package com.ixlanor.ai.sdk.cyteria.scan.tracker;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

/**
 * TrackerTargetsScannerTask obtains the tracker's targets and the falling indication from each scan,
 * which are delivered to the user through a CyteriaScannerCallback interface.
 */
public class TrackerTargetsScannerTask extends CyteriaScannerTask<TrackerTargetResult> {

    public TrackerTargetsScannerTask(ICyteriaAPI cyteriaAPI, CyteriaScannerCallback<TrackerTargetResult> callback, ScanConfig config) {
        super(cyteriaAPI, callback);
    }

    @Override
    public void init() {

    }

    @Override
    public TrackerTargetResult getResult() {
        TrackerTargetResult result = getCyteriaAPI().getTrackerTargetsNative();
        // The falling indication is read after the targets and stored on the same result object,
        // so each scan's callback delivers both values together.
        result.setFalling(getCyteriaAPI().getFallingIndicationNative());
        return result;
    }
}
