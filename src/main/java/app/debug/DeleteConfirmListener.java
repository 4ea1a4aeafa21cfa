/*
 * After a Yes click, closes the dialog and sends a DeleteStreamTask for the clicked recording to
 * the sync manager's executor. Its DeleteCallback reloads the list once the recording has been
 * deleted.
 */
package app.debug;

import android.app.Dialog;
import android.view.View;

import app.recording.DeviceLinkManager;
import app.recording.DeleteStreamTask;

public final class DeleteConfirmListener implements View.OnClickListener{
	public final DeleteClickListener clickListener;
	public final Dialog dialog;

	public DeleteConfirmListener(DeleteClickListener clickListener, Dialog dialog){
		this.clickListener = clickListener;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// The dialog is dismissed before the work is submitted.
		dialog.dismiss();
		DeviceLinkManager syncManager = clickListener.adapter.outerFragment().syncManager;
		DeleteCallback deleteCallback = new DeleteCallback(this);
		syncManager.executor.submit(new DeleteStreamTask(syncManager, clickListener.recording, deleteCallback));
	}
}
