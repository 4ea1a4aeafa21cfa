/*
 * Dialog button listener that closes the dialog on any click, whichever button was pressed.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
