/*
 * Deferred task that places a KnockKnockModeView at a stored vertical position, makes it visible
 * and fades it in.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.view.View;

public final class RevealViewTask implements Runnable {
    public final KnockKnockModeView child;
    public final int yPos;

    public RevealViewTask(KnockKnockModeView child, int yPos) {
        this.child = child;
        this.yPos = yPos;
    }

    @Override
    public final void run() {
        child.setY(yPos);
        child.setVisibility(View.VISIBLE);
        // Alpha animates from its current value up to fully opaque.
        child.animate().alpha(1.0f);
    }
}
