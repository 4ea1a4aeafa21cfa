/*
 * Drives the calibration intro dialog: it opens the wireless calibration dialog through the shared
 * flow controller, reports tooltip video start and stop events to the analytics logger, and closes
 * its view when the device connection fails or drops. onStart and onStop register and unregister
 * the inner connection listener, so connection events reach the view only between those two calls.
 * The tooltip field links notifyVideoStarted and notifyVideoPaused: the first sets it, and the
 * second reads it and clears it.
 */
package app.calibration2;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.calibration.CalibrationDialogFragment;
import app.carrier.CarrierInfo;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.device.CyteriaStateAdapter;
import app.listeners.ClearCurrentDialogListener;
import app.listeners.MainFlowController;
import app.device.CalibrationStatusAdapter;
import app.scan.ScanMode2;
import app.settings.prefs.AppSettings;

public final class CalibrationPresenter extends BasePresenter<CalibrationIntroContract.ViewCallbacks> implements CalibrationIntroContract {
	/**
	 * Non-null only while a tooltip video is being timed; first holds the tooltip name and second
	 * its start time in epoch milliseconds.
	 */
	public CarrierInfo tooltip;
	public final AnalyticsLogger eventTracker;
	public final AppSettings settings;

	public final CyteriaManager cyteria;

	public final MainFlowController flowController;
	public final CalibrationTask.CalibrationStatusCallback statusCallback;
	public final CyteriaConnectionListener connectionListener;

	public CalibrationPresenter(
		CalibrationIntroDialog view,
		CyteriaManager cyteriaManager,
		CalibrationStatusAdapter callback,
		MainFlowController flowController,
		AnalyticsLogger tracker,
		ScanMode2 scanMode,
		AppSettings settingsProvider
	) {
		super(view);

		this.cyteria = cyteriaManager;
		this.statusCallback = callback;
		this.flowController = flowController;
		connectionListener = new CyteriaConnectionListener();
		this.eventTracker = tracker;
		this.settings = settingsProvider;
	}

	@Override
	public final void startCalibration(IntroVideoResumeListener listener) {
		CalibrationTask.CalibrationStatusCallback callback = statusCallback;
		MainFlowController controller = this.flowController;
		Fragment fragment = controller.scanDialog;
		// Only create and show a new calibration dialog if none is currently resumed
		if (fragment == null || !fragment.isResumed()) {
			WirelessCalibrationFragment dialog = new WirelessCalibrationFragment();
			// Stored on the controller before setup so the ClearCurrentDialogListener and later
			// calls see this dialog as the current one.
			controller.scanDialog = dialog;
			dialog.setPresenter(new CalibrationPresenter2(dialog, controller.deviceProvider, controller.resourceProvider,
				controller.sensorManager, callback, controller, controller.cyteriaManager, controller.analytics,
				controller.settingsStore, controller.preferences, controller.userService));
			controller.scanDialog.registerCallback(new ClearCurrentDialogListener(controller));
			controller.scanDialog.show(controller.activity.getSupportFragmentManager(), CalibrationDialogFragment.class.getCanonicalName());
			controller.logEvent(WirelessCalibrationFragment.class.getCanonicalName());
		}
		// Runs in both branches, so the listener is attached to whichever dialog is current,
		// whether it was just created or was already resumed.
		controller.scanDialog.registerCallback(listener);
	}

	@Override
	public final boolean isDeviceConnected() {
		// Answers from a cached settings flag rather than by asking the device manager.
		return settings.cachedFlag;
	}

	/**
	 * The cast requires the injected manager to be a CyteriaManager2; any other implementation
	 * throws ClassCastException here and in onStop.
	 */
	@Override
	public final void onStart() {
		((CyteriaManager2) cyteria).addStateListener(connectionListener);
	}

	@Override
	public final void onStop() {
		((CyteriaManager2) cyteria).removeStateListener(connectionListener);
	}

	@Override
	public final void notifyVideoStarted() {
		// A second start while timing is ignored, so the original start time is kept.
		if (tooltip == null) {
			Long startTime = System.currentTimeMillis();
			tooltip = new CarrierInfo(5, "Calibration", startTime);
			CyteriaEvent event = new CyteriaEvent.Builder()
				.setName("onUITooltipStarting")
				.addExtra("tooltip_name", "Calibration")
				.addExtra("start_time_mili_sec", startTime.doubleValue())
				.build();
			eventTracker.handleEvent(event);
		}
	}

	@Override
	public final void notifyVideoPaused() {
		long totalDuration = view.getVideoDuration();
		// With no timing in progress or a zero or negative video duration, no event is sent, but
		// the tooltip is still cleared below.
		if (tooltip != null && totalDuration > 0L) {
			String name = (String) tooltip.first;
			Long startTime = (Long) tooltip.second;
			Long totalTime = System.currentTimeMillis() - startTime;
			// Watched time as a share of the video length, truncated toward zero: 10,000 ms
			// watched of a 40,000 ms video gives 10000 / 40000 * 100 = 25.
			Long percentage = (long) ((totalTime.doubleValue() / (double) totalDuration) * 100.0);

			CyteriaEvent event = new CyteriaEvent.Builder()
				.setName("onUITooltipStopping")
				.addExtra("tooltip_name", name)
				.addExtra("start_time_mili_sec", startTime.doubleValue())
				.addExtra("total_time_mili_sec", totalTime.doubleValue())
				.addExtra("video_percentage", percentage)
				.build();
			eventTracker.handleEvent(event);
		}
		// Cleared in every case so the next notifyVideoStarted begins a fresh timing.
		tooltip = null;
	}

	@Override
	public final void setDismissListener(DialogInterface.OnDismissListener listener) {
		// The dismiss listener is attached to the info dialog returned by the controller, not to
		// this presenter's own view.
		flowController.showInfoDialog(null, "Calibration Step1").dismissListener = listener;
	}

	public final class CyteriaConnectionListener extends CyteriaStateAdapter {
		@Override
		public final void onCyteriaConnectionFailed(CyteriaConnectionError error) {
			// Connection failure and disconnection are handled the same way, by closing the intro
			// view.
			CalibrationPresenter.this.view.dismissSafely();
		}

		@Override
		public final void onCyteriaDisconnected(SensorType sensorType) {
			CalibrationPresenter.this.view.dismissSafely();
		}
	}
}
