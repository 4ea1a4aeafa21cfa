/*
 * Presents the what's-new pager and its pages; finishing opens the scanner through the callback,
 * cast to MainFlowController. With a CyteriaManager it listens for state between onStart and
 * onStop and reports a USB disconnect at once if no device is connected at start. The inner
 * listener posts disconnects and connection failures to the view's UI thread as PresenterCallback
 * runnables. A null manager turns off all connection tracking, leaving only finishing and
 * getPresenter2.
 */
package whatsnew;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;

import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.device.CyteriaStateAdapter;
import app.listeners.MainFlowController;

public final class WhatsNewPresenterImpl extends BasePresenter<WhatsNewFragmentContract.WhatsNewFragmentView> implements WhatsNewFragmentContract {
	public final WhatsNewCallback model;
	public final CyteriaListener cyteriaListener;
	public final CyteriaManager cyteriaManager;

	public WhatsNewPresenterImpl(WhatsNewFragmentContract.WhatsNewFragmentView view,  WhatsNewCallback model,CyteriaManager cyteriaManager) {
		super(view);
		this.model = model;
		this.cyteriaManager = cyteriaManager;
		this.cyteriaListener = new CyteriaListener();
	}

	@Override
	public void onStart() {
		if (cyteriaManager != null) {
			// Casting to CyteriaManager2 assumes that implementation, and any other CyteriaManager
			// type throws ClassCastException here and in onStop.
			CyteriaManager2 manager = (CyteriaManager2) cyteriaManager;
			manager.addStateListener(cyteriaListener);
			if (!manager.isDeviceConnected()) {
				((MainFlowController) model).onUsbDisconnected(null);
			}
		}
	}

	@Override
	public void onStop() {
		if(cyteriaManager != null) {
			((CyteriaManager2) cyteriaManager).removeStateListener(cyteriaListener);
		}
	}

	@Override
	public void finishWhatsNew() {
		((MainFlowController) model).openScannerFragment();
	}

	@Override
	public WhatsNewCallback getPresenter2() {
		return model;
	}

	public final class CyteriaListener extends CyteriaStateAdapter {
		@Override
		public void onCyteriaDisconnected(SensorType type) {
			// Kind 0 marks a disconnect and kind 1 a connection failure; both go through
			// view.postToUi rather than calling the callback directly.
			view.postToUi(new PresenterCallback(model, 0));
		}

		@Override
		public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
			view.postToUi(new PresenterCallback(model, 1));
		}
	}
}
