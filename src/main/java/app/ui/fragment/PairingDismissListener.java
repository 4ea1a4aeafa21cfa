/*
 * Clears the presenter's disconnectedDialog reference when the disconnected dialog is dismissed,
 * so that SetupFragment.initScreen may show a new one.
 */
package app.ui.fragment;

import android.content.DialogInterface;

public final class PairingDismissListener implements DialogInterface.OnDismissListener {

    public final SetupPresenter presenter;

    public PairingDismissListener(SetupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        presenter.disconnectedDialog = null;
    }
}
