/*
 * Single callback a listener invokes to let a waiting connection flow resume.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

public interface WirelessConnectionContinuationCallback {
    void onContinue();
}
