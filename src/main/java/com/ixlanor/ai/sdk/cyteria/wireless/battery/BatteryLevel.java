/*
 * Five battery levels ordered lowest first, so ordinal() and compareTo rank them. getEntries
 * returns a Kotlin EnumEntries list built once from values().
 */
package com.ixlanor.ai.sdk.cyteria.wireless.battery;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BatteryLevel {
    LOWEST, LOW, MEDIUM, HIGH, HIGHEST;

    private static final EnumEntries<BatteryLevel> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<BatteryLevel> getEntries() {
        return entries;
    }
}
