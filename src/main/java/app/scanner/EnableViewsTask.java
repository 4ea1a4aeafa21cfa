/*
 * Re-enables every view in the fragment's interactiveViews and turns nested scrolling back on for
 * the mode picker. All of it is skipped if the fragment has no context.
 */
package app.scanner;

import android.view.View;

import java.util.Iterator;

public final class EnableViewsTask implements Runnable {
    
    public final ResultsFragment fragment;
    
    public EnableViewsTask(ResultsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        if (fragment.getContext() == null) return;
        Iterator<View> iterator = fragment.interactiveViews.iterator();
        while (iterator.hasNext()) {
            iterator.next().setEnabled(true);
        }
        // ScrollStateListener disables the same views while the picker scrolls. This task brings
        // them back, along with nested scrolling.
        fragment.modeRecycler.setNestedScrollingEnabled(true);
    }
}
