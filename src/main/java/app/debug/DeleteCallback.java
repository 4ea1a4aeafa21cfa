package app.debug;

import app.recording.LoadCallback;

/**
 * Carries the confirming listener into DeleteStreamTask; declares no methods of its own.
 */
public final class DeleteCallback implements LoadCallback<String> {

	public final DeleteConfirmListener listener;
	public DeleteCallback(DeleteConfirmListener listener){
		this.listener = listener;
	}


}
