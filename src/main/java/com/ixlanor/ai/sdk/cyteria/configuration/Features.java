/*
 * Single-bit feature flags, each a distinct power of two, so several can be combined with bitwise
 * OR.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

public class Features {
    public static int CYTERIA_FEATURE_STUDS = 0x1;
    public static int CYTERIA_FEATURE_SMART_CALIB = 0x2;
    public static int CYTERIA_FEATURE_MAP = 0x4;
    public static int CYTERIA_FEATURE_KNOCK_KNOCK = 0x8;
}
