/*
 * One-shot layout callback that centres a linear adapter's anchor over a position. It unregisters
 * on its first call; if that position has no laid-out view, centerOnView receives null and does
 * nothing.
 */
package app.scanner;

import android.view.ViewTreeObserver;

public final class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LinearScanModeAdapter owner;
    public final int position;

    public ScrollOnLayoutListener(LinearScanModeAdapter linearScanModeAdapter, int position) {
        this.owner = linearScanModeAdapter;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        LinearScanModeAdapter adapter = this.owner;
        adapter.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        adapter.centerOnView(adapter.recyclerView.getLayoutManager().findViewByPosition(this.position));
    }
}
