/*
 * Sets the right panel of a results page to a fixed width when run, and skips pages without a
 * context; setLayoutParams makes the view lay out again.
 */
package app.scanner;

import android.view.ViewGroup;

public final class SecondaryWidthUpdater implements Runnable {

    public final ResultsFragment page;
    public final int width;

    public SecondaryWidthUpdater(
            ResultsFragment resultsFragment,
            int width
    ) {
        this.page = resultsFragment;
        this.width = width;
    }

    @Override
    public void run() {
        if (page.getContext() != null) {
            ViewGroup.LayoutParams layoutParams = page.rightPanel.getLayoutParams();
            layoutParams.width = width;
            page.rightPanel.setLayoutParams(layoutParams);
        }
    }
}
