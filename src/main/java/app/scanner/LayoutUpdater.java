/*
 * Resizes and repositions a results page's results container when run, but only while the page has
 * a context. Height is the page's topOffset plus extraHeight, and x and width are applied as
 * given. The layout params are changed in place, so the requestLayout call is what makes the
 * change take effect.
 */
package app.scanner;

public final class LayoutUpdater implements Runnable {

    public final ResultsFragment page;
    public final int width;
    public final int x;
    public final int extraHeight;

    /**
     * The argument order is extraHeight, x, width, which differs from the field order.
     */
    public LayoutUpdater(
            ResultsFragment resultsFragment,
            int extraHeight, int x, int width
    ) {
        this.page = resultsFragment;
        this.extraHeight = extraHeight;
        this.x = x;
        this.width = width;
    }

    @Override
    public void run() {
        if (this.page.getContext() != null) {
            int height = this.page.topOffset + extraHeight;
            this.page.resultsContainer.getLayoutParams().height = height;
            this.page.resultsContainer.setX(x);
            this.page.resultsContainer.getLayoutParams().width = width;
            this.page.resultsContainer.requestLayout();
        }
    }
}
