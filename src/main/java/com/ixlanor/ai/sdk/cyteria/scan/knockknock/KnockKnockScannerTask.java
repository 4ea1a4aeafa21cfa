/*
 * Scanner task for knock-knock scans. init restarts the native session with the chosen algorithm.
 * getResult polls intermediate images, and stop fetches a final image before stopping the base
 * task. Every call fills the same KnockKnockResult instance, so callers holding an earlier result
 * see it change.
 */
package com.ixlanor.ai.sdk.cyteria.scan.knockknock;

import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ICyteriaAPI;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerTask;

import java.nio.ByteOrder;

public class KnockKnockScannerTask extends CyteriaScannerTask<KnockKnockResult> {

    private CyteriaScannerCallback<KnockKnockResult> _cb;
    protected final KnockKnockResult _result;

    private final int _algo;

    public KnockKnockScannerTask(ICyteriaAPI cyteriaAPI, CyteriaScannerCallback<KnockKnockResult> cb, int algo) {
        super(cyteriaAPI, cb);
        this._cb = cb;
        _algo = algo;
        _result = new KnockKnockResult(new ExtendedRawImageResult(), new MovementData());
    }

    @Override
    public void cleanup() {
        // Cleanup API and call original cleanup
        getCyteriaAPI().stopNative();
        // The native session is stopped first, so the base cleanup runs only after the device side
        // has ended.
        super.cleanup();
    }

    @Override
    public void init() {

        // Stopping before starting means startNative never runs over a session still open from an
        // earlier task.
        getCyteriaAPI().stopNative();
        int res = getCyteriaAPI().startNative(_algo);

        // A non-zero start code is reported through the callback with -9, the native code and the
        // native error details. init does not throw, and nothing is reported when no callback was
        // given.
        if (res != 0) {
            if (_cb != null) {
                _cb.onError(new CyteriaConnectionError(null, ErrorApiName.START_NATIVE, CyteriaErrorSource.SCANNER_TASK, -9, res, this.getCyteriaAPI().getExtendedErrorNative(), this.getCyteriaAPI().getErrorStringNative(), new Exception("Start Error")));
            }
        }
    }

    @Override
    public void stop() {

        // The final fetch, delivery and base stop run in this order on the handler's thread.
        // Without posting, super.stop could run before the last image reaches handleResult.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The true flag marks this as the closing fetch, unlike the false used for polling
                // in getResult.
                getCyteriaAPI().getKnockKnockImage(_result.getExtendedRawImageResult(), _result.getMovementData(), true);

                handleResult(_result);

                KnockKnockScannerTask.super.stop();

            }
        });

    }

    @Override
    public KnockKnockResult getResult() {

        // The return value is ignored, so the buffer is normalised whenever data exists, even if
        // the fetch failed.
        getCyteriaAPI().getKnockKnockImage(_result.getExtendedRawImageResult(), _result.getMovementData(), false);
        if (_result.getExtendedRawImageResult() != null) {
            if (_result.getExtendedRawImageResult().getData() != null) {
                _result.getExtendedRawImageResult().getData().order(ByteOrder.nativeOrder());
                _result.getExtendedRawImageResult().getData().position(0);
            }
        }
        return _result;
    }
}
