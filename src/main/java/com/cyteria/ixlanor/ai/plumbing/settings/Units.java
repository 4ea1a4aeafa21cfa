/*
 * Each constant converts a length given in centimeters or inches into its own unit and carries the
 * string resource id for its label.
 */
package com.cyteria.ixlanor.ai.plumbing.settings;

import com.cyteria.ixlanor.ai.plumbing.R;

public enum Units {
    CENTIMETERS(R.string.scale_cm) {
        @Override
        public double fromCm(double cm) {
            return cm;
        }

        @Override
        public double fromInches(double inches) {
            // Uses 2.54 cm per inch, so 3 inches gives 7.62.
            return inches * 2.54;
        }
    },
    INCHES(R.string.scale_in) {
        @Override
        public double fromCm(double cm) {
            // 0.393701 is about 1/2.54, so 10 cm gives 3.93701 inches.
            return cm * 0.393701;
        }

        @Override
        public double fromInches(double inches) {
            return inches;
        }
    };

    public int _textResId;

    Units(int resId) {
        _textResId = resId;
    }

    public abstract double fromCm(double cm);

    public abstract double fromInches(double inches);
}
