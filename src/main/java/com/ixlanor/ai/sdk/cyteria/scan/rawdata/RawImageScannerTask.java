/*
 * Scanner task that reads either a full 3D raw image or a single slice into one reused
 * RawImageResult. The choice is fixed at construction, and the algo value goes to the base task.
 */
package com.ixlanor.ai.sdk.cyteria.scan.rawdata;

import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

import java.nio.ByteOrder;

public class RawImageScannerTask extends CyteriaScannerTask<RawImageResult> {

    protected final RawImageResult _result = new RawImageResult();
    private final boolean _is3D;

    public RawImageScannerTask(ICyteriaAPI cyteriaAPI, CyteriaScannerCallback<RawImageResult> cb, boolean is3D, int algo) {
        super(cyteriaAPI, cb, algo);
        _is3D = is3D;
    }

    @Override
    public void init() {
    }

    @Override
    public RawImageResult getResult() {

        int res = -1;
        // _is3D picks the volume call; otherwise only the slice call runs.
        if (_is3D) {
            res = getCyteriaAPI().getRawImageNative(_result);
        } else {
            res = getCyteriaAPI().getRawImageSliceNative(_result);
        }

        // The buffer is normalised only on a zero return. On failure the result goes back as left
        // by the native call, possibly holding earlier data.
        if (res == 0) {
            if (_result != null && _result.getData() != null) {
                _result.getData().order(ByteOrder.nativeOrder());
                _result.getData().position(0);
            }
        }

        return _result;

    }
}
