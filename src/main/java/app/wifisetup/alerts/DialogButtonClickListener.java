/*
 * Handles button clicks in the location permission-denied dialog. Action 0 dismisses the dialog
 * and calls onRetry; any other action dismisses it and calls onExit. The clicked button index is
 * ignored, so only the action given at construction decides the result.
 */
package app.wifisetup.alerts;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final LocationPermissionDialogs.PermissionDeniedListener listener;

    public DialogButtonClickListener(LocationPermissionDialogs.PermissionDeniedListener listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        switch (action) {
            case 0:
                // The dialog is dismissed even when the listener is null.
                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onRetry();
                }
                break;
            default:
                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onExit();
                }
                break;
        }
    }
}
