/*
 * Declares the calibration screen contract between a presenter and its view. The outer interface
 * is the presenter side, and it also receives status callbacks from the SDK calibration task. The
 * nested interface is the view side, which the presenter drives to show step messages, progress,
 * status text and results, and to read back the title, message and elapsed time.
 */
package app.calibration2;

import android.content.DialogInterface;

import com.ixlanor.ai.sdk.cyteria.scan.CalibrationTask;

import app.base.MvpView;
import app.base.Presenter;

/**
 * Because it extends CalibrationStatusCallback, an implementation can be passed directly to a
 * calibration task as its status callback.
 */
public interface CalibrationView extends Presenter<CalibrationView.CalibrationViewListener>, CalibrationTask.CalibrationStatusCallback {
	/**
	 * The view's generic type refers back to CalibrationView, so each view is bound to this
	 * presenter type.
	 */
	interface CalibrationViewListener extends MvpView<CalibrationView> {
		void showStepMessage(int step, String message);

		void advanceStep();

		void setProgress(int progress);

		void resetStep();

		void setScanEnabled(boolean enabled);

		String getTitle();

		String getMessage();

		void onCancel2();

		void onCalibrationCanceled();

		void showResults();

		void hideInstructions();

		long getElapsedTime();

		void setStatusText(String text);

		void onRetry();

		void showFinalStep();
	}

	void dismiss();
	void showIntro();
	int getStep();
	boolean isScanning();
	void setOnDismissListener(DialogInterface.OnDismissListener dismissListener);
	void cancelCalibration();
	void showFailure();
	void showSuccess();
	void startTooltip();
	void stopTooltip();
	void showCalibrationStarted();
	void hideProgress();
	void showMessage(int step, String title, String message);
	void showStatus(int step, String message, String status);
	boolean isCalibrating();
	void showFragment(androidx.fragment.app.FragmentActivity fragment);
}
