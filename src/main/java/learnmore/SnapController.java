/*
 * Holds the layout manager, snap helper and RecyclerView that CenterScrollRunnable and
 * ItemSpacingDecoration read. It also defines a snap helper that moves a fling at most one item
 * from the currently snapped view.
 */
package learnmore;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public final class SnapController {
    public LinearLayoutManager layoutManager;
    public PositionSnapHelper snapHelper;
    public RecyclerView recyclerView;

    public final class PositionSnapHelper extends LinearSnapHelper {
        @Override
        public final int findTargetSnapPosition(RecyclerView.LayoutManager
                                   layoutManager, int velocityX, int velocityY) {
            // Returns -1 unless the layout manager is a RecyclerView.SmoothScroller.ScrollVectorProvider,
            // findSnapView() finds a view, and that view has a valid position.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return -1;
            }
            View snapView = findSnapView(layoutManager);
            if (snapView == null) {
                return -1;
            }
            int position = layoutManager.getPosition(snapView);
            if (position == -1) {
                return -1;
            }
            int target = position;
            // Only the sign of the horizontal velocity counts, so any fling moves one step. For
            // example, a view snapped at 3 with velocityX 500 targets 4.
            if (velocityX > 0) {
                target++;
            }
            if (velocityX < 0) {
                target--;
            }
            // The target is accepted only if its view is laid out. Past either end, or when that
            // view is off-screen, the fling stays on the current position.
            if (layoutManager.findViewByPosition(target) != null) {
                return target;
            }
            return position;
        }
    }
}
