/*
 * Follows the scan-mode picker's scroll state. While the picker scrolls, the fragment's
 * interactive views are disabled. Once it goes idle, the views are re-enabled and a posted step
 * selects the item at the picker's centre. That step moves the adapter highlight and, when
 * allowed, tracks the choice and sets the presenter's scan mode.
 */
package app.scanner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.scan.ScanMode2;

import java.util.Iterator;

public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    
    public final ResultsFragment fragment;
    
    public ScrollStateListener(ResultsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        
        // State 0 is RecyclerView.SCROLL_STATE_IDLE. The selection is posted, so it runs after
        // this callback returns.
        if (newState == 0) {
            fragment.modeRecycler.post(new Runnable() {
                @Override
                public final void run() {
                    if (fragment.getContext() == null) return;
                    
                    int position = fragment.modeHolder.adapter.findCenterPosition();
                    boolean isSelectable = fragment.modeHolder.adapter.isSelectable(position);
                    ScanModeAdapter adapter = fragment.modeHolder.adapter;
                    
                    // Only a move to a different, selectable item is acted on; settling on the
                    // current selection does nothing.
                    if (adapter.selectedIndex != position && isSelectable) {
                        ScanMode2 mode = adapter.itemAt(position);
                        ScanView presenter = fragment.presenter;
                        
                        // Tracking and target selection happen only when a presenter exists and is
                        // not busy, or when the first-use guide waits for this pick (its step 4). The
                        // adapter highlight moves either way.
                        if (presenter != null && (!presenter.isScanBlocked()
                                || fragment.guidance != null && fragment.guidance.step == 4)) {
                            String category;
                            // KNOCK_KNOCK is tracked under the fixed label PanIdle instead of a
                            // display name.
                            if (mode != ScanMode2.KNOCK_KNOCK) {
                                category = fragment.getString(mode.nameResId);
                            } else {
                                category = "PanIdle";
                            }
                            presenter.trackEvent(category, fragment.getScreenName(), category, "Button");
                            presenter.setScanMode(mode);
                        }
                        ScanModeAdapter selectedAdapter = fragment.modeHolder.adapter;
                        selectedAdapter.selectedIndex = position;
                        // The whole list is refreshed, so both the old and the new highlight are
                        // redrawn.
                        selectedAdapter.notifyDataSetChanged();
                    } else if (!isSelectable) {
                        // A centre item that cannot be selected goes to onPositionChanged instead
                        // of becoming the selection.
                        adapter.onPositionChanged(position);
                    }
                }
            });
        }
        
        Iterator<View> iterator = fragment.interactiveViews.iterator();
        while (iterator.hasNext()) {
            // Views are enabled only when idle, so any drag or fling disables them.
            iterator.next().setEnabled(newState == 0);
        }
    }
}
