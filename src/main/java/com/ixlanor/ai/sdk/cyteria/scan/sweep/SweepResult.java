/*
 * Fixed pair of an extended raw image and its movement data for a sweep scan.
 * SweepImageScannerTask fills the contents of both objects in place on each getResult call.
 */
package com.ixlanor.ai.sdk.cyteria.scan.sweep;

import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;

public class SweepResult {
    private ExtendedRawImageResult _extendedRawImageResult;
    private MovementData _movementData;

    public SweepResult(ExtendedRawImageResult _imgResult, MovementData _sweepMovementData) {
        this._extendedRawImageResult = _imgResult;
        this._movementData = _sweepMovementData;
    }

    public ExtendedRawImageResult getExtendedRawImageResult() {
        return _extendedRawImageResult;
    }

    public MovementData getMovementData() {
        return _movementData;
    }
}
