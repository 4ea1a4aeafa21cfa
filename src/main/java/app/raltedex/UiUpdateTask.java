/*
 * Applies one pairing step to RalteDexFragment on the UI thread, chosen by the state code given at
 * construction.
 */
package app.raltedex;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog.UsbInsertWhileWifiConnectedDialog;

public final class UiUpdateTask implements Runnable {
	public final int state;
	public final RalteDexFragment fragment;

	public UiUpdateTask(RalteDexFragment fragment, int state) {
		this.state = state;
		this.fragment = fragment;
	}

	/**
	 * 0 opens the transferring dialog with no button callback, and 1 only swaps the animation. 2,
	 * 3 and the default dismiss any dialog first. 4 and any other value fall to the default, the
	 * connecting-to-device step.
	 */
	public final void run() {
		int i = this.state;
		RalteDexFragment ralteDexFragment = this.fragment;
		switch (i) {
			case 0: {
				int step = RalteDexFragment.INITIAL_STEP;
				ralteDexFragment.progressDialog = ralteDexFragment.showOtaInfoDialog(ralteDexFragment.getString(R.string.transferring_software), ralteDexFragment.getString(R.string.ota_info_factory_version), null);
				return;
			}
			case 1: {
				int step = RalteDexFragment.INITIAL_STEP;
				ralteDexFragment.playAnimation(R.raw.wireless_connection_transferring_data);
				return;
			}
			case 2: {
				int step = RalteDexFragment.INITIAL_STEP;
				ralteDexFragment.dismissDialog();
				ralteDexFragment.titleView.setText(R.string.pairing_to_wifi);
				ralteDexFragment.playAnimation(R.raw.connecting_to_wifi);
				return;
			}
			case 3: {
				int step = RalteDexFragment.INITIAL_STEP;
				ralteDexFragment.dismissDialog();
				ralteDexFragment.titleView.setText(R.string.connected);
				// Reconnects only when the activity exists, isn't showing the USB-inserted dialog
				// and setup was skipped; the cast requires the host to be MainActivity.
				if (ralteDexFragment.getActivity() != null && !(((MainActivity) ralteDexFragment.getActivity()).currentDialog instanceof UsbInsertWhileWifiConnectedDialog) && ralteDexFragment.presenter.isSetupSkipped()) {
					ralteDexFragment.presenter.reconnectDevice();
				}
				ralteDexFragment.animationView.cancelAnimation();
				ralteDexFragment.animationView.setAnimation(R.raw.connection_success);
				// With zero repeats the success animation plays once, so its end reaches
				// AnimationEndListener and finishes Wi-Fi setup.
				ralteDexFragment.animationView.setRepeatCount(0);
				ralteDexFragment.animationView.addAnimatorListener(new AnimationEndListener(ralteDexFragment));
				ralteDexFragment.animationView.playAnimation();
				return;
			}
			default: {
				int step = RalteDexFragment.INITIAL_STEP;
				ralteDexFragment.dismissDialog();
				ralteDexFragment.titleView.setText(R.string.connecting_to_device);
				ralteDexFragment.playAnimation(R.raw.connecting_to_device);
				return;
			}
		}
	}
}
