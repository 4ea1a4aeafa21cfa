/*
 * Scanner task for sweep scans. init starts the native session with -1 and reports a non-zero
 * start code through the callback. getResult fills one shared SweepResult and prepares its buffer.
 * cleanup stops the native session before the base cleanup.
 */
package com.ixlanor.ai.sdk.cyteria.scan.sweep;

import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

import java.nio.ByteOrder;

public class SweepImageScannerTask extends CyteriaScannerTask<SweepResult> {

    private CyteriaScannerCallback<SweepResult> _cb;
    protected final SweepResult _result;

    public SweepImageScannerTask(ICyteriaAPI cyteriaAPI, CyteriaScannerCallback<SweepResult> cb) {
        super(cyteriaAPI, cb);
        this._cb = cb;

        _result = new SweepResult(new ExtendedRawImageResult(), new MovementData());

    }

    @Override
    public void cleanup() {
        // Cleanup API and call original cleanup
        getCyteriaAPI().stopNative();
        super.cleanup();
    }

    @Override
    public void init() {
        // The native session is started with -1, and nothing is stopped first.
        int res = getCyteriaAPI().startNative(-1);

        // On failure the error carries -9, the native code and the native error details. Without a
        // callback it is silently dropped, and init still returns normally.
        if (res != 0) {
            if (_cb != null) {
                _cb.onError(new CyteriaConnectionError(null, ErrorApiName.START_NATIVE, CyteriaErrorSource.SCANNER_TASK, -9, res, this.getCyteriaAPI().getExtendedErrorNative(), this.getCyteriaAPI().getErrorStringNative(), new Exception("Start Error")));
            }
        }
    }

    @Override
    public SweepResult getResult() {

        // The return value is ignored, so the buffer below is normalised whenever data exists,
        // whether or not the fetch succeeded.
        this.getCyteriaAPI().getSweepImage(_result.getExtendedRawImageResult(), _result.getMovementData());

        if (_result.getExtendedRawImageResult() != null) {
            if (_result.getExtendedRawImageResult().getData() != null) {
                _result.getExtendedRawImageResult().getData().order(ByteOrder.nativeOrder());
                _result.getExtendedRawImageResult().getData().position(0);
            }
        }

        // The same instance is returned on every call, so each call overwrites data a caller may
        // still hold.
        return _result;

    }
}
