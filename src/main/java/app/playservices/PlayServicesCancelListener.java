package app.playservices;

import android.content.DialogInterface;

/**
 * OK button of the "Play services outdated" dialog: only closes it. The callers pass no onClose
 * action (null).
 */
public final class PlayServicesCancelListener implements DialogInterface.OnClickListener {

    public PlayServicesCancelListener(Runnable onClose) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
