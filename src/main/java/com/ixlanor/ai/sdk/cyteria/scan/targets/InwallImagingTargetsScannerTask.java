package com.ixlanor.ai.sdk.cyteria.scan.targets;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

/**
 * Task for Scanning inwall imaging targets events
 * 
 * @see InwallImagingTargetResult
 * @see CyteriaScannerTask
 */
public class InwallImagingTargetsScannerTask extends CyteriaScannerTask<InwallImagingTargetResult> {

    /**
     * Creates InwallImagingTargetsScannerTask instance.
     * 
     * @param cyteriaApi ICyteriaAPI instance
     * @param callback callback to handle inwall imaging scan results
     * @param intervalToScanMS time interval time to scan in MS.
     */
    public InwallImagingTargetsScannerTask(ICyteriaAPI cyteriaApi, 
    		CyteriaScannerCallback<InwallImagingTargetResult> callback, 
    		int intervalToScanMS) {
        // All arguments go unchanged to CyteriaScannerTask.
        super(cyteriaApi, callback, intervalToScanMS);
    }

    /**
     * Do the Native Call of the ICyteriaAPI.getImagingTargetsNative().
     * 
     * @return InwallImagingTargetResult
     */
    @Override
    public InwallImagingTargetResult getResult() {
        // The native call runs on every invocation, and the result is returned without caching or
        // conversion.
        return getCyteriaAPI().getImagingTargetsNative();
    }

    /**
     * Do nothing.
     */
    @Override
    public void init() {
        // Nothing
    }
}
