package com.cyteria.ixlanor.ai.plumbing.utils;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

/**
 * Converts centimetres to inches, then multiplies by pixels per inch.
 */
public class DimensionsUtils {
    public static double cmToPixels(double cm, float ppi) {
        return ppi * Units.INCHES.fromCm(cm);
    }
}
