package com.cyteria.ixlanor.ai.plumbing.cyteria;

import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

/**
 * Both fields start non-null. CyteriaHybridTargetTask replaces _pipeImageResult on each frame and
 * fills _rawImageResult in place.
 */
public class HybridTargetResult {
    public RawImageResult _rawImageResult = new RawImageResult();
    public InwallImagingTargetResult _pipeImageResult = new InwallImagingTargetResult();
}
