package app.debug;

import app.recording.LoadCallback;

/**
 * Carries the confirming listener into DeleteStreamTask; once the recording is gone the list is
 * reloaded.
 */
public final class DeleteCallback implements LoadCallback<String> {

	public final DeleteConfirmListener listener;
	public DeleteCallback(DeleteConfirmListener listener){
		this.listener = listener;
	}

	@Override
	public void onRecordingDeleted(String path) {
		listener.clickListener.adapter.outerFragment().reloadRecordings();
	}

}
