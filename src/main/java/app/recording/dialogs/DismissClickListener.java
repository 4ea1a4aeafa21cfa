/*
 * Closes a dialog when one of its buttons is clicked. The mode fixed at construction picks a
 * branch, but each branch, including the default for any mode outside 0 to 3, ends by dismissing
 * the dialog it received. The clicked button index is not read, so every button behaves the same.
 */
package app.recording.dialogs;

import android.content.DialogInterface;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog;

import app.account2.DeleteAccountStepThreeFragment;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                int defaultFlag = RecordingBatchDialog.DEFAULT_FLAG;
                dialogInterface.dismiss();
            } break;

            case  1: {
                int UNSET = DeleteAccountStepThreeFragment.UNSET;
                dialogInterface.dismiss();
            } break;

            case 2: {
                dialogInterface.dismiss();
            } break;

            case 3: {
                dialogInterface.dismiss();
            } break;

            default: {
                dialogInterface.dismiss();
            } break;
        }
    }
}
