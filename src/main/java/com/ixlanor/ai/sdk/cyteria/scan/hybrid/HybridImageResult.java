/*
 * Mutable holder pairing a raw image result with an in-wall imaging target result. Both fields
 * stay null until set. HybridScannerTask gets whole instances back from the native hybrid call
 * rather than filling one itself.
 */
package com.ixlanor.ai.sdk.cyteria.scan.hybrid;

import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

public class HybridImageResult {
    private RawImageResult _rawImageResult;
    private InwallImagingTargetResult _imagingTargetResult;

    public InwallImagingTargetResult getImagingTargetResult() {
        return _imagingTargetResult;
    }

    public RawImageResult getRawImageResult() {
        return _rawImageResult;
    }

    public void setImagingTargetResult(InwallImagingTargetResult _imagingTargetResult) {
        this._imagingTargetResult = _imagingTargetResult;
    }

    public void setRawImageResult(RawImageResult _rawImageResult) {
        this._rawImageResult = _rawImageResult;
    }
}
