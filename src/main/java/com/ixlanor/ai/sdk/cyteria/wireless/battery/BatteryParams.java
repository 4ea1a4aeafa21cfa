/*
 * Names the battery readings as enum constants, each paired with a readable label returned by
 * getValue. getEntries returns a Kotlin EnumEntries list of all eight constants in declaration
 * order, built once when the class loads.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.battery;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BatteryParams {
    BATTERY_PRESENT("Battery present"),
    STATE("Battery state"),
    SOC("Battery soc"),
    VOLTAGE("Battery voltage"),
    CURRENT("Charge current"),
    TEMPERATURE("Battery Temperature"),
    TEMP_RATIO("Battery Temp. Ratio"),
    USB_CURRENT("USB Current");

    private static final EnumEntries<BatteryParams> entries = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    BatteryParams(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<BatteryParams> getEntries() {
        return entries;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
