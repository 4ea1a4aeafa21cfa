/*
 * User actions and lifecycle calls go from the dialog to the presenter; connection and upload
 * display calls go back to the view.
 */
package disconnected;

import app.base.MvpView;
import app.base.Presenter;

public interface DisconnectedPresenter extends Presenter<DisconnectedPresenter.DisconnectedView> {
	void openSupport();
	void uploadRecordings();

	void pause();
	void resume();

	interface DisconnectedView extends MvpView<DisconnectedPresenter> {
		void showConnected();
		void showUploadRecordings();
	}
}
