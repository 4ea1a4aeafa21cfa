/*
 * Keeps the highlight cut-outs in place. Whenever a target view is laid out again, each target's
 * bounds and float bounds are refreshed from its visible screen rectangle and the overlay is
 * redrawn; nothing happens while no targets are set.
 */
package guidance;

import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.presentation.guidance.HighLightView;

public final class HighlightLayoutListener implements View.OnLayoutChangeListener {

    public final HighLightView view;

    public HighlightLayoutListener(HighLightView highLightView) {
        this.view = highLightView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {

        HighLightView highLightView = this.view;
        if (highLightView.highlights == null) {
            return;
        }
        for (int i = 0; i < highLightView.highlights.length; i++) {
            HighlightTarget target = highLightView.highlights[i];
            target.view.getGlobalVisibleRect(target.bounds);
            target.floatBounds.set(target.bounds);
        }

        highLightView.invalidate();
    }
}
