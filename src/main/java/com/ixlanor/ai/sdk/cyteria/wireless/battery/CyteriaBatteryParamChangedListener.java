/*
 * Callback told which single battery parameter changed, passed as a non-null constant.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.battery;

import org.jetbrains.annotations.NotNull;

public interface CyteriaBatteryParamChangedListener {
    public void onParamChanged(@NotNull BatteryParams batteryParams);
}
