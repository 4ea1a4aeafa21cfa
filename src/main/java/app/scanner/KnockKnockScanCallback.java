/*
 * Receives the pan scan's results and lifecycle events for the owning ScanPresenter. Each
 * connected, non-null result measures its x-axis span and flags the scan as long against a cached
 * threshold. It then either stops the scan, when an unprocessed result reaches the maximum pan
 * length, or passes the raw image to the view, and forwards movement data. onScanStarted clears
 * the long-scan flag and resets the benchmark; onScanStopped reads the flag to count and show the
 * pan tooltip, and stops any signal recording through KnockKnockRecordingCallback.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.knockknock.KnockKnockResult;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.MvpView;
import app.device.CyteriaManager2;
import app.scan.ScanMode2;
import app.recording.SignalRecorder;
import app.settings.prefs.DebugSettings;
import app.settings.prefs.TutorialSettings;

public final class KnockKnockScanCallback extends ScanPresenter.ScanResultCallback<KnockKnockResult> {
    public final ScanPresenter owner;

    public KnockKnockScanCallback(ScanPresenter owner) {
        // ScanResultCallback is a non-static inner class of ScanPresenter, so the qualified
        // owner.super() supplies the enclosing presenter to the superclass constructor.
        owner.super();
        this.owner = owner;
    }

    @Override
    public final void onError(CyteriaConnectionError error) {
        ScanPresenter.handleConnectionError(owner, error);
    }

    @Override
    public final void onGotResults(KnockKnockResult result) {
        ScanPresenter scanner = owner;
        CyteriaManager2 cyteriaManager = (CyteriaManager2) scanner.cyteriaHolder;
        boolean connected = cyteriaManager.isDeviceConnected();
        DebugSettings debugSettings = scanner.generalSettings;
        // A null result or a lost connection skips every view update, yet the benchmark report and
        // the debug item text below still refresh.
        if (connected && result != null) {
            double scanLength = result.getExtendedRawImageResult().getxAaxisMax()
                    - result.getExtendedRawImageResult().getxAaxisMin();
            double maxScanLength = ResultsFragment.MAX_PAN_LENGTH;
            boolean longScan = false;
            // The span is taken on the x axis, e.g. max 140 and min 20 give 120, and tooLong is 1
            // once that reaches ResultsFragment.MAX_PAN_LENGTH.
            int tooLong = scanLength >= maxScanLength ? 1 : 0;
            double suggestionLength = result.getExtendedRawImageResult().getxAaxisMax()
                    - result.getExtendedRawImageResult().getxAaxisMin();
            TutorialSettings tutorialSettings = scanner.suggestionSettings;
            // The threshold comes from PAN_IMAGES_SUGGESTION_SCAN_LENGTH, default 50, and is
            // cached on first read, so later preference changes go unseen. longScan stays false,
            // so panLongScan is true only when the span reaches the threshold and the image has
            // width: a span of 60 with width 10 sets it, and a span of 40 clears it.
            if (tutorialSettings.secondCachedFloat == null) {
                tutorialSettings.secondCachedFloat = tutorialSettings.preferences
                        .getFloat("PAN_IMAGES_SUGGESTION_SCAN_LENGTH", 50.0F);
            }
            scanner.panLongScan = suggestionLength >= tutorialSettings.secondCachedFloat.floatValue()
                    && result.getExtendedRawImageResult().getWidth() > 0 ? true : longScan;
            boolean processed = result.getExtendedRawImageResult().isProcessed();
            MvpView view = scanner.view;
            // An unprocessed, too long result with width stops the scan instead of being drawn;
            // every other result reaches the view, with the connection checked once more.
            if (!processed && tooLong != 0 && result.getExtendedRawImageResult().getWidth() > 0) {
                scanner.stopScan();
            } else {
                ExtendedRawImageResult extendedRawImageResult = result.getExtendedRawImageResult();
                if (cyteriaManager.isDeviceConnected() && extendedRawImageResult != null) {
                    ((ScanView.ScanViewListener) view).onRawImageResult(extendedRawImageResult);
                }
            }
            ((ScanView.ScanViewListener) view).onMovement(result.getMovementData());
        }
        if (debugSettings.isDebugItemEnabled("PERMISSION_BENCHMARK_MONITOR")) {
            scanner.reportBenchmark();
        }
        scanner.logDebugItems();
    }

    @Override
    public final void onScanStarted(ICyteriaTask task) {
        ScanPresenter scanner = owner;
        scanner.panLongScan = false;
        TriggerTimingMonitor benchmarkMonitor = scanner.benchmarkMonitor;
        if (benchmarkMonitor != null) {
            benchmarkMonitor.reset();
        }
        scanner.view.onScanStarted();
    }

    @Override
    public final void onScanStopped(ICyteriaTask task) {
        ScanPresenter scanner = owner;
        scanner.view.onTargetSelected(ScanMode2.KNOCK_KNOCK);
        if (scanner.generalSettings.isSignalRecEnabled()) {
            SignalRecorder signalRecorder = scanner.signalRecorder;
            if (signalRecorder != null) {
                signalRecorder.disableRecording(new KnockKnockRecordingCallback(this));
            }
        }
        // tooltipShownCount only grows while it is at most 3, so it settles at 4 after the fourth
        // long scan and no tooltip follows for this presenter.
        if (scanner.panLongScan) {
            int count = scanner.tooltipShownCount;
            if (count <= 3) {
                count++;
                scanner.tooltipShownCount = count;
                // The suggestion is shown on the second and third long pan scan
                if (count == 2 || count == 3) {
                    scanner.view.showTooltip(R.string.tooltip_images_suggestion_pan);
                }
            }
        }
    }
}
