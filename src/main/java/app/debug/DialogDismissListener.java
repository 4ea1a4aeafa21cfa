/*
 * Closes the dialog it was given when clicked; it serves as the No button of the delete
 * confirmation.
 */
package app.debug;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
	public final Dialog dialog;

	public DialogDismissListener(Dialog dialog){
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
