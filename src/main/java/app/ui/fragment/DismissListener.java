/*
 * Clears the presenter's reference to a dialog once that dialog is dismissed: mode 0 clears
 * permissionDialog and any other mode clears wifiDialog, so the presenter does not keep a closed
 * dialog.
 */
package app.ui.fragment;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final int mode;
    public final SetupPresenter owner;

    public DismissListener(SetupPresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0: {
                owner.permissionDialog = null;
            } break;
            default: owner.wifiDialog = null;
        }
    }
}
