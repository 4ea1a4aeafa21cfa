/*
 * Names the two sensor kinds. fromOrdinal maps 1 to WIRELESS, and maps 0 or any out-of-range
 * ordinal, such as -1 or 2, to USB.
 */
package com.ixlanor.ai.sdk.cyteria;

public enum SensorType {
    USB, WIRELESS;

    public static SensorType fromOrdinal(int ordinal) {
        SensorType[] values = SensorType.values();
        boolean valueOutOfRange = ordinal < 0 || ordinal >= values.length;
        return valueOutOfRange ? USB : values[ordinal];
    }
}
