/*
 * Runs when the scan modes popup closes. It clears the presenter's reference to the popup,
 * forwards the dismissal, and starts a scan automatically if the presenter allows one.
 */
package app.scanner;

import cyteria.tooltip.TooltipDialogFragment;

public final class PopupDismissListener implements TooltipDialogFragment.DismissCallback {
    public final ScanPresenter presenter;
    public final TooltipDialogFragment.DismissCallback delegate;

    public PopupDismissListener(ScanPresenter presenter, ResultsFragment.ModeDialogCallback delegate) {
        this.presenter = presenter;
        this.delegate = delegate;
    }

    @Override
    public final void onDismiss() {
        ScanPresenter presenter = this.presenter;
        presenter.scanModesDialog = null;
        TooltipDialogFragment.DismissCallback delegate = this.delegate;
        // The delegate is optional and a null one is skipped; the auto-start below runs either
        // way.
        if (delegate != null) {
            delegate.onDismiss();
        }

        // The scan is tracked with "Auto" for both method fields before startScan is called.
        if (presenter.canStartScan()) {
            presenter.trackEvent(presenter.getModeName(), presenter.getWallTypeName(), "Auto", "Auto");
            presenter.startScan();
        }

    }
}
