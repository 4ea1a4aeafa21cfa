/*
 * Runs one of four deferred updates on a results page, chosen by the mode given at construction.
 * Mode 0 re-enables the scan button and reports its position and region size to the presenter.
 * Mode 1 resumes the GL host, mode 2 clears the averaging readouts, and any other value hides the
 * status view. Modes 0 and 2 do nothing once the page has no context.
 */
package app.scanner;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class PageUpdater implements Runnable {
    public final int mode;

    public final ResultsFragment page;

    public PageUpdater(ResultsFragment resultsFragment, int mode) {
        this.mode = mode;
        this.page = resultsFragment;
    }

    @Override
    public void run() {
        // Any mode other than 0, 1 or 2 takes the default branch.
        switch (this.mode) {
            case 0:
                int i = ResultsFragment.TAG;
                if (this.page.getContext() != null) {
                    this.page.scanButton.setEnabled(true);
                    this.page.scanButton.setAlpha(1.0f);
                    int[] location = new int[2];
                    this.page.scanButton.getLocationInWindow(location);
                    // x is the button's horizontal centre in parent coordinates, while both y
                    // arguments are its top edge in window coordinates.
                    this.page.presenter.setScanRegion(this.page.scanButton.getLeft() + (this.page.scanButton.getWidth() / 2), location[1], this.page.regionWidth, this.page.regionHeight, this.page.regionDepth, location[1]);
                    return;
                }
                return;
            case 1:
                ResultsFragment fragment = this.page;
                int j = ResultsFragment.TAG;
                // Nothing is resumed until the scanner reports its sensor connected and a GL host
                // exists.
                if (fragment.presenter.getConnectedSensorType() != null) {
                    GdxActivityAdapter host = fragment.renderer;
                    if (host != null) {
                        host.onResume();
                    }
                }
                return;
            case 2:
                int k = ResultsFragment.TAG;
                if (this.page.getContext() != null) {
                    this.page.averageGroup.setVisibility(View.GONE);
                    this.page.averageText.setText("");
                    this.page.t2tText.setText("");
                    this.page.updateButton.setText(R.string.update_average_button_title);
                    return;
                }
                return;
            default:
                // This branch touches the views without checking that the page still has a
                // context.
                this.page.statusView.setVisibility(View.GONE);
                this.page.statusText.setText("");
                return;
        }
    }
}
