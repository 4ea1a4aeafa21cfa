/*
 * The contract between the calibration intro dialog and its presenter. The view reports the
 * video's length and dismisses itself later on request. The presenter reports whether the device
 * is connected, starts calibration and hears when the video plays or pauses.
 */
package app.calibration2;

import android.content.DialogInterface;

import app.base.MvpView;
import app.base.Presenter;

public interface CalibrationIntroContract extends Presenter<CalibrationIntroContract.ViewCallbacks> {

    interface ViewCallbacks extends MvpView<CalibrationIntroContract> {

        long getVideoDuration();

        void dismissSafely();
    }

    boolean isDeviceConnected();

    void startCalibration(IntroVideoResumeListener callback);

    void setDismissListener(DialogInterface.OnDismissListener video_player_paused);

    void notifyVideoStarted();

    void notifyVideoPaused();
}
