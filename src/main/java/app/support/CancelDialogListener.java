/*
 * Closes the fragment's popup if it is showing; attached to the cancel view of the change-email
 * popup.
 */
package app.support;

import android.view.View;

public final class CancelDialogListener implements View.OnClickListener {
    public final SupportSummaryFragment fragment;

    public CancelDialogListener(SupportSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissDialogIfShowing();
    }
}
