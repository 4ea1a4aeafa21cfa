/*
 * Empties the content container and puts back only resultsView, sized in pixels to the container's
 * current width and height.
 */
package app.scanner;

import android.view.ViewGroup;

public final class ResetLayoutTask implements Runnable {
    
    public final ResultsFragment fragment;
    
    public ResetLayoutTask(ResultsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        if (fragment.getContext() == null) return;
        fragment.contentContainer.removeAllViews();
        
        // The size is read when the task runs. Before the container has been laid out, both values
        // are 0.
        fragment.contentContainer.addView(fragment.resultsView, new ViewGroup.LayoutParams(
            fragment.contentContainer.getWidth(),
            fragment.contentContainer.getHeight()
        ));
    }
}
