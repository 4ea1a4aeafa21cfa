/*
 * Deferred task that moves the mode view's indicator sideways by applying a stored left margin to
 * the given layout params.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.view.ViewGroup;

public final class MarginUpdateTask implements Runnable {
    public final KnockKnockModeView modeView;
    public final ViewGroup.MarginLayoutParams params;
    public final int leftMargin;

    public MarginUpdateTask(KnockKnockModeView modeView, ViewGroup.MarginLayoutParams params, int leftMargin) {
        this.modeView = modeView;
        this.params = params;
        this.leftMargin = leftMargin;
    }

    @Override
    public final void run() {
        // Top, right and bottom margins are forced to zero, overwriting any values the params
        // already held.
        params.setMargins(leftMargin, 0, 0, 0);
        modeView.indicatorView.setLayoutParams(params);
    }
}
