/*
 * Timer task that flags the purchase menu as pending. When the presenter allows it, the task plays
 * the menu animation at once, counts it in AppSettings, and clears the flag.
 */
package app.scanner;

import java.util.TimerTask;

public final class ScanRestartTask extends TimerTask {

    public final ScanPresenter presenter;

    public ScanRestartTask(ScanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        ScanPresenter presenter = this.presenter;
        presenter.purchaseMenuPending = true;
        // If animation is not allowed, purchaseMenuPending is left true after the task ends.
        if(ScanPresenter.shouldAnimatePurchaseMenu(presenter)) {
            presenter.appSettings.incrementPurchaseMenuAnimationCounter();
            presenter.view.animatePurchaseMenu(presenter.getPurchaseMenuConfig().animation);
            presenter.purchaseMenuPending = false;
        }
    }

}
