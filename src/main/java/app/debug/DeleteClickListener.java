/*
 * Opens a confirmation dialog before a recording is deleted. It fills the popup_exit layout with
 * the delete message, makes the No button close the dialog and passes Yes to a
 * DeleteConfirmListener that holds this listener and the dialog. The dialog cannot be cancelled
 * and is stretched to fill the screen.
 */
package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.recording.Recording;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class DeleteClickListener implements View.OnClickListener {
	public final RecordingsFragment.RecordingsAdapter adapter;
	public final Recording recording;

	public DeleteClickListener(RecordingsFragment.RecordingsAdapter adapter, Recording recording){
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		final LayoutInflater inflater = (LayoutInflater) adapter.outerFragment().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The popup is inflated without a parent and only later set as the dialog's content.
		View popup = inflater.inflate(R.layout.popup_exit, null);
		((TextView)popup.findViewById(R.id.message)).setText(R.string.delete_file_msg);

		final Dialog alert = new Dialog(adapter.outerFragment().getActivity(), R.style.InfoDialog);

		popup.findViewById(R.id.noButton).setOnClickListener(new DialogDismissListener(alert));
		popup.findViewById(R.id.yesButton).setOnClickListener(new DeleteConfirmListener(this, alert));

		// The dialog can be closed only with the No or Yes button, not with back or an outside
		// tap.
		alert.setCancelable(false);
		alert.setContentView(popup);

		alert.show();

		// Make the dialog fill the screen
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// The window attributes are copied after show(), so only the width and height change and
		// the other current values are kept.
		layoutParams.copyFrom(alert.getWindow().getAttributes());
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		alert.getWindow().setAttributes(layoutParams);
	}
}
