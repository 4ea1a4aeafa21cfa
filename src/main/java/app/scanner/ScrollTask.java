/*
 * Posted work that scrolls an infinite carousel so that a position sits at screen centre. Mode 0
 * recentres the anchor and smooth-scrolls; mode 1, or any other value, jumps with scrollBy.
 */
package app.scanner;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollTask implements Runnable {

    public final InfiniteScanModeAdapter adapter;
    public final int position;
    public final int mode;

    public ScrollTask(
            InfiniteScanModeAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void run() {

        switch (this.mode) {
            case 0:
                adapter.centerAnchor();
                int delta = adapter.computeScrollDelta(position);

                RecyclerView recyclerView = adapter.recyclerView;
                // A zero delta produces no scroll events, so the listener is told directly that
                // scrolling is idle.
                if (delta != 0) {
                    recyclerView.smoothScrollBy(delta, 0);
                } else {
                    RecyclerView.OnScrollListener listener = adapter.scrollListener;
                    if (listener != null) {
                        listener.onScrollStateChanged(recyclerView, 0);
                    }
                }
                break;
            default:
                int delta2 = adapter.computeScrollDelta(position);

                RecyclerView linearRecyclerView = adapter.recyclerView;
                // No anchor recentring happens here; scrollTo has already done it before posting.
                linearRecyclerView.scrollBy(delta2, 0);
                break;
        }
    }

}
