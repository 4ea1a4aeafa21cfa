/*
 * Closes the fragment's showing popup first, then reports a close to its presenter; attached to
 * the close view of the popup shown on resume.
 */
package app.support;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final SupportSummaryFragment fragment;

    public CloseClickListener(SupportSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissDialogIfShowing();
        fragment.presenter.onCloseClicked();
    }
}
