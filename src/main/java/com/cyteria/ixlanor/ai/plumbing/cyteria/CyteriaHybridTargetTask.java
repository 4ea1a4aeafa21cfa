/*
 * Gathers one frame of in-wall target data and one raw image slice into a single
 * HybridTargetResult. Each getResult call replaces the target field with a fresh native read and
 * lets the API fill the existing raw image object in place. It then sets the raw buffer to native
 * byte order and rewinds it to position 0 for reading.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CyteriaHybridTargetTask extends CyteriaScannerTask<HybridTargetResult> {
    /**
     * One result object is reused across calls, so every getResult call returns the same instance
     * with its fields overwritten.
     */
    protected final HybridTargetResult _result = new HybridTargetResult();
    private ExecutorService _executorService = Executors.newSingleThreadExecutor();

    public CyteriaHybridTargetTask(ICyteriaAPI api, CyteriaScannerCallback<HybridTargetResult> callback) {
        super(api, callback);
    }

    @Override
    public void init() {
    }

    @Override
    public HybridTargetResult getResult() {
        final ICyteriaAPI cyteriaAPI = getCyteriaAPI();
        _result._pipeImageResult = cyteriaAPI.getImagingTargetsNative();
        cyteriaAPI.getRawImageSliceNative(_result._rawImageResult);
        if (_result._rawImageResult != null && _result._rawImageResult.getData() != null)
        {
            _result._rawImageResult.getData().order(ByteOrder.nativeOrder());
            _result._rawImageResult.getData().position(0);
        }

        return _result;
    }
}
