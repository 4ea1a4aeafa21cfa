/*
 * A single no-argument hook for signalling that work has finished.
 */
package com.ixlanor.ai.sdk.cyteria;

public interface CompletionCallback {
    void onComplete();
}
