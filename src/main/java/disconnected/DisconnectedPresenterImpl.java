/*
 * Drives the disconnected dialog from sensor connection state and routes its support and upload
 * actions to the setup navigator. It adds itself as a state listener in resume and removes itself
 * in pause, so callbacks arrive only while the dialog is resumed. On connection it tells the view
 * to close and the navigator to continue; every other state callback is ignored.
 */
package disconnected;

import android.hardware.usb.UsbDevice;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.ui.fragment.SetupPresenter;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

public final class DisconnectedPresenterImpl extends BasePresenter<DisconnectedPresenter.DisconnectedView>
	implements DisconnectedPresenter, CyteriaStateListener {
	public final CyteriaManager cyteria;
	public final SetupPresenter navigator;
	public final UserService userService;
	public final AnalyticsLogger analytics;

	public DisconnectedPresenterImpl(
		DisconnectedFragment view,
		CyteriaManager cyteriaManager,
		UserService userService,
		SetupPresenter flowController,
		AnalyticsLogger analyticsLogger) {
		super(view);
		this.cyteria = cyteriaManager;
		this.navigator = flowController;
		this.userService = userService;
		this.analytics = analyticsLogger;
	}

	@Override
	public void openSupport() {
		// The fragment's canonical class name is the key under which the analytics logger looks up
		// the screen name passed to the support info dialog.
		String key = DisconnectedFragment.class.getCanonicalName();
		String screenName = analytics.lookupScreenName(key);
		navigator.showInfoDialog(null, screenName);
	}

	@Override
	public void uploadRecordings() {
		navigator.openRecordings();
	}

	/**
	 * pause and resume both cast the manager to CyteriaManager2, so another CyteriaManager type
	 * throws ClassCastException.
	 */
	@Override
	public void pause() {
		((CyteriaManager2) cyteria).removeStateListener(this);
	}

	@Override
	public void resume() {
		CyteriaManager2 manager = (CyteriaManager2) cyteria;
		manager.addStateListener(this);
		// A device that connected before the listener was added produces no later connect
		// callback, so the connected path runs directly here.
		if (manager.isDeviceConnected()) {
			onCyteriaConnected();
		}
	}

	@Override
	public void onStart() {
		// The upload link is shown only when refreshRecorderFlag returns true.
		if (userService.refreshRecorderFlag()) {
			view.showUploadRecordings();
		}
	}

	@Override
	public void onCyteriaConnectionFailed(CyteriaConnectionError error) {}

	@Override
	public void onCyteriaConnected() {
		view.showConnected();
		navigator.onConnectionEstablished();
	}

	@Override
	public void onCyteriaConnecting(SensorType device) {}

	@Override
	public void onCyteriaDisconnected(SensorType device) {}

	@Override
	public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice usb) {}

	@Override
	public void onCyteriaUsbRemovedWhileWifiConnected() {}

	@Override
	public void onCyteriaDestroyed() {}
}
