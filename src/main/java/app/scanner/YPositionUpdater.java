/*
 * Moves a results page's indicator to the header's y plus topOffset, minus the given offset, while
 * the page has a context. Example: a header at 100 with topOffset 40 and offset 20 gives 120.
 */
package app.scanner;

public final class YPositionUpdater implements Runnable {

    public final ResultsFragment page;
    public final int offset;

    public YPositionUpdater(
            ResultsFragment resultsFragment,
            int offset
    ) {
        this.page = resultsFragment;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (this.page.getContext() != null) {
            float currentY = this.page.headerView.getY() + this.page.topOffset;
            this.page.indicatorView.setY(currentY - offset);
        }
    }
}
