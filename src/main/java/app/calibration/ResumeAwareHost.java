/*
 * Minimal host interface that reports whether it is resumed and accepts a calibration result
 * listener.
 */
package app.calibration;

public interface ResumeAwareHost {
    boolean isResumed();
    void registerCallback(CalibrationDialogFragment.CalibrationResultListener listener);
}
