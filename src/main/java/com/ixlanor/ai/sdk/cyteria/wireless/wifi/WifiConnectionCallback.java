package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;

import org.jetbrains.annotations.NotNull;

/**
 * Success delivers the access-point network. Failure delivers a CyteriaConnectionError, not a
 * WiFiConnectionError.
 */
public interface WifiConnectionCallback {
    void onSuccess(@NotNull CyteriaAPNetwork cyteriaAPNetwork);
    void onFailure(@NotNull CyteriaConnectionError error);
}
