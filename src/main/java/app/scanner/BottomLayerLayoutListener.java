/*
 * One-shot layout hook that moves a BottomLayerView to a given x and width the first time its view
 * tree lays out.
 */
package app.scanner;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.BottomLayerView;

public final class BottomLayerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BottomLayerView layer;
    public final int targetX;
    public final int targetWidth;

    public BottomLayerLayoutListener(BottomLayerView layer, int targetX, int targetWidth) {
        this.layer = layer;
        this.targetX = targetX;
        this.targetWidth = targetWidth;
    }

    @Override
    public final void onGlobalLayout() {
        View layout = this.layer;
        ViewTreeObserver observer = layout.getViewTreeObserver();
        // Removing itself first keeps the move from repeating on every later layout pass,
        // including the one that requestLayout below triggers.
        observer.removeOnGlobalLayoutListener(this);
        layout.setX((float)this.targetX);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Changing the width field in place does not relayout the view by itself, hence the
        // requestLayout call.
        params.width = targetWidth;
        layout.requestLayout();
    }

}
