/*
 * Callback pair reporting whether a wireless command succeeded, or why it failed.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import org.jetbrains.annotations.NotNull;

public interface WirelessCommandListener {
    public void onSuccess();
    public void onFailed(@NotNull Throwable exception);
}
