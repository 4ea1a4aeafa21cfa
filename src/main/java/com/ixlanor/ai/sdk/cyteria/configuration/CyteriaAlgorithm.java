/*
 * Integer codes for scan algorithms, with DEFAULT as -1. CyteriaAlgorithmDef has source retention,
 * so it is dropped at compile time and serves only as a marker in source.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CyteriaAlgorithm {
    public static final int DEFAULT = -1;
    public static final int IN_WALL_IMAGING = 1;
    public static final int PAN = 2;
    public static final int RAW_IMAGE = 3;
    public static final int TRACKING = 4;
    public static final int FALLING = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CyteriaAlgorithmDef {}
}
