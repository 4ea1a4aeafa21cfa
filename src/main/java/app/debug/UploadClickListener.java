/*
 * Starts the upload of one recording when its upload button is clicked, but only if a network is
 * connected; otherwise it shows the no-network dialog. It passes a RecordingUploadCallback built
 * from this listener, so the events can reach progressText and the adapter.
 */
package app.debug;

import android.view.View;
import android.widget.TextView;

import app.recording.Recording;

public final class UploadClickListener implements View.OnClickListener {
	public final RecordingsFragment.RecordingsAdapter adapter;
	public final Recording recording;
	public final TextView progressText;

	public UploadClickListener(RecordingsFragment.RecordingsAdapter adapter, Recording recording, TextView progressText){
		this.adapter = adapter;
		this.recording = recording;
		this.progressText = progressText;
	}
	@Override
	public final void onClick(View view) {
		if (adapter.outerFragment().isNetworkConnected()){
			adapter.outerFragment().syncManager.upload(recording, new RecordingUploadCallback(this));
		} else {
        adapter.outerFragment().showNoNetworkDialog();
      }
	}
}
