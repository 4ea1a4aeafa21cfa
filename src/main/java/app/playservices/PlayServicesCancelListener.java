package app.playservices;

import android.content.DialogInterface;

/**
 * OK button of the "Play services outdated" dialog: only closes it.
 */
public final class PlayServicesCancelListener implements DialogInterface.OnClickListener {
    /**
     * Runs after the dialog closed; may be null.
     */
    public final Runnable onClose;

    public PlayServicesCancelListener(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (onClose != null) {
            onClose.run();
        }
    }
}
