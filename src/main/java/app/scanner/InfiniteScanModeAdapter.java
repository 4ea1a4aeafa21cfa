/*
 * Drives an endlessly scrolling carousel of scan modes by reporting three back-to-back copies of
 * the item list and keeping the user in the middle copy. Lookups map a mode to its middle-copy
 * position and fold any position back through a modulo. When a position outside the middle copy is
 * reported, onPositionChanged jumps one list-width back toward the middle. Selection and jumps are
 * posted as ScrollTask runs, which use computeScrollDelta to centre an item, while centerAnchor
 * places the anchor view at screen centre. setItems fixes itemWidth and so must run before any
 * scrolling.
 */
package app.scanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.Set;

import app.scan.ScanMode2;
import guidance.ClickActionListener;

public final class InfiniteScanModeAdapter extends ScanModeAdapter {

    /**
     * Cached x for the anchor view; 0.0 means not yet computed, so centerAnchor derives it once
     * and then reuses it.
     */
    public float anchorOffset;

    public InfiniteScanModeAdapter(RecyclerView recyclerView, View view, ScrollStateListener scrollStateListener) {
        super(recyclerView, view, scrollStateListener);
    }

    @Override
    public int indexOfItem(ScanMode2 scanMode) {
        if (scanMode == null || this.items == null) {
            return -1;
        }
        for (int i = 0; i < this.items.size(); i++) {
            ScanMode2 m = this.items.get(i);
            // Matching is by ordinal, and the result is shifted by one list length into the middle
            // copy: with 4 items, index 1 gives position 5.
            if (m != null && m.ordinal() == scanMode.ordinal()) {
                return this.items.size() + i;
            }
        }
        return -1;
    }

    @Override
    public ScanMode2 itemAt(int position) {
        // Positions from any copy fold back by modulo, e.g. position 9 with 4 items yields item 1.
        return (this.items == null || this.items.isEmpty())
                ? null
                : this.items.get(position % this.items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scan_mode, viewGroup, false);
        ScanModeViewHolder holder = new ScanModeViewHolder(view);
        holder.itemView.setOnClickListener(new ClickActionListener(this, 5));
        return holder;
    }

    // Only positions in the middle copy of the list count as selectable.
    @Override
    public boolean isSelectable(int i) {
        // With 4 items this accepts positions 4 to 7 only.
        int midStart = this.items.size() * 2 - this.items.size();
        int midEnd = this.items.size() * 2 - 1;
        return i >= midStart && i <= midEnd;
    }

    @Override
    public int findCenterPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        // Requires a LinearLayoutManager; the centre is taken as the position just before the last
        // fully visible one.
        return lm.findLastCompletelyVisibleItemPosition() - 1;
    }

    @Override
    public void resetSelection() {
        this.selectedIndex = -1;
    }

    public void scrollTo(ScanMode2 scanMode) {
        // Unanimated jump: recentres the anchor, halts any fling, then ScrollTask mode 1 applies
        // the whole delta with scrollBy.
        int index = indexOfItem(scanMode);
        if (index != -1) {
            centerAnchor();
            RecyclerView rv = this.recyclerView;
            rv.stopScroll();
            rv.post(new ScrollTask(this, index, 1));
        }
    }

    public void selectItem(ScanMode2 scanMode) {
        int index = indexOfItem(scanMode);
        // Animated move, skipped when the mode is absent or already selected; ScrollTask mode 0
        // smooth-scrolls or reports idle.
        if (index != -1 && index != selectedIndex) {
            RecyclerView rv = this.recyclerView;
            rv.stopScroll();
            rv.post(new ScrollTask(this, index, 0));
        }
    }

    public void setItems(Set set) {
        items.clear();
        items.addAll(set);
        // Example: a 1080 px wide screen gives 240 px items for 5 modes and 360 px items for 3.
        float divisor = items.size() > 3 ? 4.5f : 3.0f;
        itemWidth = (int) (recyclerView.getContext().getResources().getDisplayMetrics().widthPixels / divisor);
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        lm.setItemPrefetchEnabled(true);
        // Prefetch covers all three copies of the list.
        lm.setInitialPrefetchItemCount(items.size() * 3);
    }

    // The list is repeated three times so it can scroll endlessly.
    public int getItemCount() {
        return super.getItemCount() * 3;
    }

    public void onPositionChanged(int position) {
        if (!isSelectable(position)) {
            // A position past the middle copy lies in the third copy and moves back; anything
            // before the middle copy moves forward.
            int direction = (position > items.size() * 2 - 1) ? -1 : 1;
            int delta = direction * itemWidth;
            // Shifts by one full list: with 4 items of 240 px, position 9 scrolls by -960 px and
            // lands on position 5.
            delta *= items.size();
            RecyclerView rv = recyclerView;
            rv.scrollBy(delta, 0);
            // State 0 is the idle state, so the listener treats the jump as a settled scroll.
            scrollListener.onScrollStateChanged(rv, 0);
        }
    }

    public void centerAnchor() {
        if (anchorOffset == 0.0f) {
            float screenCenter = recyclerView.getContext().getResources().getDisplayMetrics().widthPixels / 2.0f;
            float halfAnchor = anchorView.getWidth() / 2.0f;
            anchorOffset = screenCenter - halfAnchor;
        }
        anchorView.animate().x(anchorOffset);
    }

    public int computeScrollDelta(int position) {
        RecyclerView rv = recyclerView;
        int scrolled = rv.computeHorizontalScrollOffset();
        float screenCenter = rv.getContext().getResources().getDisplayMetrics().widthPixels / 2.0f;
        float halfItem = (float) itemWidth / 2.0f;
        int targetPos = (position + 1) * itemWidth;
        // This is the scroll offset that puts the item's centre at screen centre. Example: 240 px
        // items on a 1080 px screen at position 5 give 1440 - 540 - 120 = 780; with 600 already
        // scrolled, the delta is 180.
        int targetCenterX = (int) (targetPos - (int) screenCenter - halfItem);
        return targetCenterX - scrolled;
    }
}
