/*
 * Handles scan-session events for the presenter. Errors go to its connection-error handler. Hybrid
 * results are adjusted and passed to the view while a device is connected. A scan start resets the
 * per-scan counters and the benchmark monitor and may schedule an expert suggestion. A scan stop
 * sends the view back.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.scan.hybrid.HybridImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import app.device.CyteriaManager2;
import app.scan.ScanMode2;
import app.settings.prefs.TutorialSettings;

import java.util.TimerTask;

public final class ScanResultsCallback extends ScanPresenter.ScanResultCallback<HybridImageResult> {

    public final ScanPresenter scanner;

    public ScanResultsCallback(ScanPresenter scanner) {
        // ScanResultCallback is an inner class of ScanPresenter, so it must be built with this
        // presenter as its enclosing instance.
        scanner.super();
        this.scanner = scanner;
    }

    @Override
    public final void onError(CyteriaConnectionError connectionError) {
        ScanPresenter.handleConnectionError(scanner, connectionError);
    }

    @Override
    public final void onGotResults(HybridImageResult result) {
        ScanPresenter scanPresenter = scanner;
        // Results that arrive while no device is connected are dropped, but the benchmark check
        // and debug logging below still run.
        if (((CyteriaManager2) scanPresenter.cyteriaHolder).isDeviceConnected()) {
            if (result != null) {
                InwallImagingTargetResult fixedResult = result.getImagingTargetResult();
                // The target result goes through adjustStudPosition and is set back on the hybrid
                // result before it is forwarded.
                scanPresenter.adjustStudPosition(fixedResult);
                result.setImagingTargetResult(fixedResult);
                
                scanPresenter.view.onHybridResult(result);
            }
        }

        // Benchmark reporting happens only when the debug item PERMISSION_BENCHMARK_MONITOR is
        // enabled in the general settings.
        if (scanPresenter.generalSettings.isDebugItemEnabled("PERMISSION_BENCHMARK_MONITOR")) {
            scanPresenter.reportBenchmark();
        }
        scanPresenter.logDebugItems();
    }

    @Override
    public final void onScanStarted(ICyteriaTask iCyteriaTask) {
        ScanPresenter scanPresenter = scanner;
        scanPresenter.view.onTrackingChanged(false);
        TriggerTimingMonitor monitor = scanPresenter.benchmarkMonitor;
        if (monitor != null) {
            monitor.reset();
        }
        ScanCounters handler = scanPresenter.scanCounters;
        // All eight counters go back to 0, so they count only the scan that is starting.
        if (handler != null) {
            handler.rebarPipeWire = 0;
            handler.pipeWire = 0;
            handler.woodenStud = 0;
            handler.centeredWoodenStud = 0;
            handler.metalStud = 0;
            handler.centeredMetalStud = 0;
            handler.nearby = 0;
            handler.noTarget = 0;
        }
        if (scanPresenter.shouldShowExpertSuggestion()) {
            ExpertSuggestionTimer timer = scanPresenter.expertSuggestionTimer;
            ScanMode2 mode = ScanMode2.JET;
            TutorialSettings settings = scanPresenter.suggestionSettings;
            long skip;

            // The delay preference is read once and cached on the settings object. Later scans
            // reuse the cached seconds, which default to 20.
            if (settings.cachedSkipTime == null) {
                settings.cachedSkipTime = settings.preferences.getLong("EXPERT_IMAGES_SUGGESTION_DELAY_SEC", 20L);
            }
            skip = settings.cachedSkipTime;

            // Converts seconds to milliseconds for Timer.schedule: the default 20 becomes 20000.
            skip *= 1000;

            // Replace any pending suggestion with a new one for this mode
            TimerTask pendingTask = timer.task;
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            timer.task = null;
            // The suggestion always names JET, whatever mode started the scan.
            ExpertSuggestionTimer.SuggestionTask task = timer.new SuggestionTask(mode);
            timer.task = task;
            timer.timer.schedule(task, skip);
        }
    }

    @Override
    public final void onScanStopped(ICyteriaTask iCyteriaTask) {
        // A stopped scan sends the view through its back action.
        scanner.view.onBackAction();
    }
}
