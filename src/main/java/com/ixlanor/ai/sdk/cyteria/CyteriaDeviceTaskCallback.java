/*
 * Reports the outcome of one device task: onSuccess, or onFailed with a non-null error.
 */
package com.ixlanor.ai.sdk.cyteria;

import org.jetbrains.annotations.NotNull;

public interface CyteriaDeviceTaskCallback {
    void onSuccess();

    void onFailed(@NotNull CyteriaConnectionError e);
}
