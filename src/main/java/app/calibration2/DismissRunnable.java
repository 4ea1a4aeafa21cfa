/*
 * Deferred dismiss for the intro dialog, posted by dismissSafely. It dismisses only while the
 * fragment is still resumed; otherwise the request is dropped.
 */
package app.calibration2;

import androidx.annotation.NonNull;

public final class DismissRunnable implements Runnable {

    @NonNull
    private final CalibrationIntroDialog fragment;

    public DismissRunnable(@NonNull CalibrationIntroDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.isResumed()) {
            this.fragment.dismiss();
        }
    }
}
