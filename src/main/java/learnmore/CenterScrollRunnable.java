/*
 * Scrolls the carousel sideways so the item at the stored position lands where SnapController's
 * snap helper would snap it. Only the x distance is used, and nothing happens if that item has no
 * laid-out view.
 */
package learnmore;

import android.view.View;

public final class CenterScrollRunnable implements Runnable {
    public final SnapController controller;
    public final int position;

    public CenterScrollRunnable(SnapController snapController, int i) {
        this.controller = snapController;
        this.position = i;
    }

    @Override
    public final void run() {
        SnapController snapController = this.controller;
        View findViewByPosition = snapController.layoutManager.findViewByPosition(this.position);
        if (findViewByPosition != null) {
            snapController.recyclerView.smoothScrollBy(snapController.snapHelper.calculateDistanceToFinalSnap(snapController.layoutManager, findViewByPosition)[0], 0);
        }
    }
}
