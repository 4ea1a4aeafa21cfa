/*
 * Fixed pair of an extended raw image and its movement data for a knock-knock scan. The references
 * never change, but the task overwrites their contents in place on every fetch.
 */
package com.ixlanor.ai.sdk.cyteria.scan.knockknock;

import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;

public class KnockKnockResult {

    private ExtendedRawImageResult _extendedRawImageResult;
    private MovementData _movementData;

    public KnockKnockResult(ExtendedRawImageResult _imgResult, MovementData _wBMovementData) {
        this._extendedRawImageResult = _imgResult;
        this._movementData = _wBMovementData;
    }

    public ExtendedRawImageResult getExtendedRawImageResult() {
        return _extendedRawImageResult;
    }

    public MovementData getMovementData() {
        return _movementData;
    }
}
