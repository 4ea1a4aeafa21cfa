package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import app.scanner.ResultsFragment;

public final class AutoHideTask implements Runnable {
    public final KnockKnockModeView modeView;

    public AutoHideTask(KnockKnockModeView modeView) {
        this.modeView = modeView;
    }

    @Override
    public final void run() {
        // The callback must be a ResultsFragment. The sweep stop is scheduled 10 seconds later even
        // when no callback is set.
        if (modeView.callback != null) {
            ((ResultsFragment) modeView.callback).onKnockKnockModeTriggered();
        }

        // Stop the sweep scan after 10 seconds.
        modeView.animationContainer.postDelayed(new Runnable() {
            @Override
            public final void run() {
                modeView.stopSweepScan();
            }
        }, 10000L);
    }
}
