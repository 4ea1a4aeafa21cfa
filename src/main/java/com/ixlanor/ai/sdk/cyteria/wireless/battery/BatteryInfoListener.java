/*
 * Callback that receives a battery info object, which is annotated as never null.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.battery;

import org.jetbrains.annotations.NotNull;

public interface BatteryInfoListener {

    public void onBatteryStateReceived(@NotNull CyteriaBatteryInfo batteryInfo);
}
