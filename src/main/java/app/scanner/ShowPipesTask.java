/*
 * Looks up the fragment's pipes view and, if one exists, posts a PipesHighlightTask to point a
 * tooltip at it. When a tooltip controller already exists, onDelayedAction(0, false) is called
 * first.
 */
package app.scanner;

import android.view.View;

import app.scan.ScanMode2;

public final class ShowPipesTask implements Runnable {
    
    public final ResultsFragment fragment;
    public final int gravity;
    
    public ShowPipesTask(ResultsFragment fragment, int gravity) {
        this.fragment = fragment;
        this.gravity = gravity;
    }
    
    @Override
    public final void run() {
        if (fragment.getContext() == null) return;
        View view = fragment.onViewReady(ScanMode2.PIPES);
        // With no pipes view there is nothing to anchor to, so no tooltip is posted.
        if (view != null) {
            if (fragment.tooltipController != null) {
                fragment.onDelayedAction(0, false);
            }
            // Posting to rootView runs the highlight after the current UI work finishes.
            fragment.rootView.post(new PipesHighlightTask(this, view));
        }
    }
}
