/*
 * Receives the outcome of stopping a pan scan's recording and forwards it to the presenter reached
 * through the scan callback: both outcomes close the recording analytics session, then completion
 * shows the recording's name and a state change reports whether the state was 2.
 */
package app.scanner;

import app.recording.StatusListener;

public final class KnockKnockRecordingCallback implements StatusListener {
    public final KnockKnockScanCallback owner;

    public KnockKnockRecordingCallback(KnockKnockScanCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        KnockKnockScanCallback callback = owner;
        ScanPresenter.stopRecordingSession(callback.owner);
        ScanPresenter scanner = callback.owner;
        scanner.view.onNameChanged(scanner.signalRecorder.currentRecording.name);
    }

    @Override
    public final void onStateChanged(int state) {
        KnockKnockScanCallback callback = owner;
        ScanPresenter.stopRecordingSession(callback.owner);
        boolean storageError = state == 2;
        ((ScanView.ScanViewListener) callback.owner.view).onEnabledChanged(storageError);
    }
}
