/*
 * Drives a fixed, non-repeating strip of scan modes that all fit on screen at once, with itemWidth
 * set to the screen width divided by the item count. Instead of scrolling items, it moves the
 * anchor view over the chosen item. scrollTo and scrollToPosition record targetIndex and register
 * a ScrollOnLayoutListener, which calls centerOnView for that position after the next layout.
 * targetIndex also serves as the reported centre position, and scrollPrevious and scrollNext step
 * selectedIndex with wrap-around.
 */
package app.scanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.Set;

import app.scan.ScanMode2;
import guidance.ClickActionListener;
import purchase.dialog.DeferredAction;

public final class LinearScanModeAdapter extends ScanModeAdapter {

    /**
     * Position the anchor is being moved to; -1 after resetSelection or when the requested mode is
     * not in the list.
     */
    public int targetIndex;

    public LinearScanModeAdapter(RecyclerView recyclerView, View view, ScrollStateListener scrollStateListener) {
        super(recyclerView, view, scrollStateListener);
    }

    public int findCenterPosition() {
        return this.targetIndex;
    }

    public int indexOfItem(ScanMode2 scanMode) {
        if (scanMode == null || this.items == null) {
            return -1;
        }
        for (int i = 0; i < this.items.size(); i++) {
            ScanMode2 candidate = (ScanMode2) this.items.get(i);
            // Matching is by ordinal, and the list index is returned directly because the list is
            // not repeated.
            if (candidate != null && candidate.ordinal() == scanMode.ordinal()) {
                return i;
            }
        }
        return -1;
    }

    public ScanMode2 itemAt(int i) {
        return (this.items == null || this.items.isEmpty()) ? null : (ScanMode2) this.items.get(i);
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scan_mode, viewGroup, false);
        androidx.recyclerview.widget.RecyclerView.ViewHolder scanModeViewHolder = new ScanModeViewHolder(inflate);
        scanModeViewHolder.itemView.setOnClickListener(new ClickActionListener(this, 6));
        return scanModeViewHolder;
    }

    public void resetSelection() {
        this.selectedIndex = -1;
        this.targetIndex = -1;
    }

    public void scrollPrevious() {
        int i = this.selectedIndex;
        if (i != -1) {
            i--;
            // Java's remainder keeps the sign, so stepping back from index 0 with 4 items gives
            // -1, which is corrected to 3.
            int size = i % this.items.size();
            if (size < 0) {
                size += this.items.size();
            }
            scrollToPosition(size);
        }
    }

    public void scrollNext() {
        int i = this.selectedIndex;
        if (i != -1) {
            // Wraps forward, so index 3 of 4 goes to 0. Both steppers do nothing while nothing is
            // selected.
            scrollToPosition((i + 1) % this.items.size());
        }
    }

    public void scrollTo(ScanMode2 scanMode) {
        // Unlike scrollToPosition, this posts no DeferredAction, and an unknown mode stores -1.
        this.targetIndex = indexOfItem(scanMode);
        ViewTreeObserver viewTreeObserver = this.recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ScrollOnLayoutListener(this, this.targetIndex));
    }

    public void centerOnView(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Centres the anchor over the view: a view at 270 px that is 270 px wide, with a 100
            // px anchor, puts the anchor at 270 + 135 - 50 = 355.
            this.anchorView.animate().x((((float) view.getWidth()) / 2.0f) + ((float) location[0]) - (((float) this.anchorView.getWidth()) / 2.0f));
        }
    }

    public void selectItem(ScanMode2 scanMode) {
        scrollToPosition(indexOfItem(scanMode));
    }

    /**
     * Records the target and centres on it after the next layout. It also posts DeferredAction mode
     * 1.
     */
    public void scrollToPosition(int i) {
        this.targetIndex = i;
        ViewTreeObserver viewTreeObserver = this.recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ScrollOnLayoutListener(this, i));
        this.recyclerView.post(new DeferredAction(this, 1));
    }

    public void setItems(Set set) {
        this.items.clear();
        this.items.addAll(set);
        // Example: 1080 px across 4 items gives 270 px each. The set must not be empty, because
        // integer division by zero throws ArithmeticException.
        this.itemWidth = this.recyclerView.getContext().getResources().getDisplayMetrics().widthPixels / this.items.size();
    }
}
