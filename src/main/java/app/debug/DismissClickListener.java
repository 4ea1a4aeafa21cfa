/*
 * Dismisses the dialog its button belongs to, used for the storage warning's OK button.
 */
package app.debug;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
