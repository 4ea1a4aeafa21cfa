/*
 * Scanner task that fetches a combined raw image and imaging-target result from the API in one
 * native call. It then prepares the raw image buffer for reading before returning it. The resource
 * id goes straight to the base task, and no native setup happens in init.
 */
package com.ixlanor.ai.sdk.cyteria.scan.hybrid;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;

import java.nio.ByteOrder;

public class HybridScannerTask extends CyteriaScannerTask<HybridImageResult> {
    protected final RawImageResult _result = new RawImageResult();
    HybridImageResult _hybridResult = new HybridImageResult();

    public HybridScannerTask(ICyteriaAPI cyteriaAPI, CyteriaScannerCallback<HybridImageResult> cb, int resId) {
        super(cyteriaAPI, cb, resId);
    }

    @Override
    public void init() {
    }

    @Override
    public HybridImageResult getResult() {

        // _result is only the input the native call fills or reads. The returned object replaces
        // _hybridResult, so the instance created at construction is discarded on the first call. A
        // null return is passed back to the caller unchanged.
        _hybridResult = getCyteriaAPI().getHybridNative(_result);
        if (_hybridResult != null) {
            RawImageResult rawImageResult = _hybridResult.getRawImageResult();
            if (rawImageResult != null) {
                if (rawImageResult.getData() != null) {
                    // Setting native order and rewinding to 0 lets int views such as
                    // RawImageResult.getAt read from the first pixel with the platform's byte
                    // layout.
                    rawImageResult.getData().order(ByteOrder.nativeOrder());
                    rawImageResult.getData().position(0);
                }
            }
        }

        return _hybridResult;
    }
}
