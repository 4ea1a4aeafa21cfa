/*
 * Receives in-wall imaging scan callbacks for a ScanPresenter and passes them on. Results go to
 * its view on arrival, a stop resets the target to PIPES, connection errors go to the presenter's
 * handler, and a start resets the benchmark monitor.
 */
package app.scanner;

import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import app.device.CyteriaManager2;
import app.scan.ScanMode2;

public final class ScanResultListener extends ScanPresenter.ScanResultCallback<InwallImagingTargetResult> {

    public final ScanPresenter presenter;

    public ScanResultListener(ScanPresenter presenter) {
        // The callback type is an inner class of ScanPresenter, so its constructor must be bound
        // to a presenter instance with this qualified super call.
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public final void onGotResults(InwallImagingTargetResult result) {
        ScanPresenter presenter = this.presenter;
        // Results are not shown while disconnected or when null. The benchmark and
        // logDebugItems below still run.
        if (((CyteriaManager2) presenter.cyteriaHolder).isDeviceConnected() && result != null) {
            // Stud positions are adjusted before the view sees the result. An empty target list is
            // replaced by null, so the view gets null rather than zero targets.
            presenter.adjustStudPosition(result);
            if (result.getNumOfTargets() == 0) {
                result.setTargets(null);
            }
            presenter.view.onInwallResult(result);
        }
        if (presenter.generalSettings.isDebugItemEnabled("PERMISSION_BENCHMARK_MONITOR")) {
            presenter.reportBenchmark();
        }
        presenter.logDebugItems();
    }

    @Override
    public final void onScanStopped(ICyteriaTask task) {
        ScanPresenter presenter = this.presenter;
        presenter.view.onTargetSelected(ScanMode2.PIPES);
        presenter.view.onBackAction();
    }

    @Override
    public final void onError(CyteriaConnectionError error) {
        ScanPresenter.handleConnectionError(presenter, error);
    }

    @Override
    public final void onScanStarted(ICyteriaTask task) {
        ScanPresenter presenter = this.presenter;
        presenter.view.onTrackingChanged(false);
        // Resetting the monitor here also creates its trigger window, which TriggerTimingMonitor
        // needs before any onBeforeTrigger call.
        TriggerTimingMonitor monitor = presenter.benchmarkMonitor;
        if (monitor != null) {
            monitor.reset();
        }
    }

}
