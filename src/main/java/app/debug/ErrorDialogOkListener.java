/*
 * Dismisses the dialog that calls it, such as the upload error dialog.
 */
package app.debug;

import android.content.DialogInterface;

public final class ErrorDialogOkListener implements DialogInterface.OnClickListener{
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
