package com.cyteria.ixlanor.ai.plumbing.utils;

/**
 * Constants for rotation in degrees, plus -1 for an unknown orientation.
 */
public @interface OrientationAngle {
    int ORIENTATION_0 = 0;
    int ORIENTATION_90 = 90;
    int ORIENTATION_180 = 180;
    int ORIENTATION_270 = 270;

    int ORIENTATION_UNKOWN = -1;
}
