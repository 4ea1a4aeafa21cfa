/*
 * Receives the events of an upload started from UploadClickListener. Each progress event redraws
 * the list, and it writes the percentage only while the clicked row's progress view still carries
 * this path as its tag. Success and failure both reload the recordings; a failure also shows the
 * exception's stack trace in an error dialog.
 */
package app.debug;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.monitor.UploadManager;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class RecordingUploadCallback implements UploadManager.UploadProgressCallback {
	public final UploadClickListener clickListener;

	public RecordingUploadCallback(UploadClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public void onProgress(int progress, String path) {
		clickListener.adapter.notifyDataSetChanged();
		// A row view can be reused for another recording, and getChildView changes the tag to that
		// recording's path, so this check keeps the text off the wrong row.
		if((clickListener.progressText.getTag() != null && clickListener.progressText.getTag().equals(path))){
			clickListener.progressText.setText(progress + "%");
		}
	}

	@Override
	public void onSuccess(String path) {
		clickListener.adapter.outerFragment().reloadRecordings();

	}

	@Override
	public void onFailure(String path, Exception e) {
		clickListener.adapter.outerFragment().reloadRecordings();

		FragmentActivity activity = clickListener.adapter.outerFragment().getActivity();
		// getActivity() is null once the fragment has been detached, and then no dialog is shown.
		if(activity != null){
			StringWriter errors = new StringWriter();
			PrintWriter pw = new PrintWriter(errors);
			e.printStackTrace(pw);
			pw.flush();
			String stackTrace = errors.toString();
			pw.close();
			new AlertDialog.Builder(activity)
					.setTitle("Error uploading to firebase")
					.setMessage("Details: " + stackTrace)
					.setPositiveButton(R.string.ok, new ErrorDialogOkListener()).show();

		}
	}


}
