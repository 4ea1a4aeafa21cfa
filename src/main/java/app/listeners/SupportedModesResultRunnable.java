/*
 * Carries a ModesResult to the UI thread: onConnectionEstablished posts it with runOnUiThread, and
 * its run passes the result to the controller's handleCombinationResult.
 */
package app.listeners;

import app.collections.ModesResult;

public final class SupportedModesResultRunnable implements Runnable {
    public final MainFlowController controller;
    public final ModesResult result;

    public SupportedModesResultRunnable(MainFlowController arg1, ModesResult arg2) {
        super();
        this.controller = arg1;
        this.result = arg2;
    }

    @Override
    public void run() {
        this.controller.handleCombinationResult(this.result);
    }
}
