/*
 * Full-screen calibration dialog that turns a CalibrationPresenter's callbacks into screen
 * changes: a start/stop button, a progress animation, top-anchored snackbar warnings, and finished
 * or cancelled screens that replace the main layout. User taps and lifecycle events flow the other
 * way: resuming starts continuous calibration, while pausing, back press and cancelling the dialog
 * each cancel it. Presenter callbacks post their work through the start button so UI changes run
 * on the view's thread. Callbacks that would dismiss check isResumed first; when not resumed they
 * only reset the progress.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.calibration;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.ConcreteDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.EstimatedWallTypeDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.NoNetworkDialogDisplayer;

import java.util.HashSet;

public class CalibrationFragment extends MVPDialogFragment<CalibrationPresenter> implements View.OnClickListener, CalibrationPresenter.CalibrateView {


    /**
     * Time the finished screen stays up before the dialog dismisses itself or, when not resumed,
     * returns to the main layout.
     */
    private static final long CALIBRATION_FINISHED_SCREEN_TIME_MILLIS = 2000;
    private View _mainLayout;

    /**
     * Extra dismiss listeners, created on the first add. Because this is a set, adding the same
     * listener twice fires it once. The set is dropped after each dismiss.
     */
    private HashSet<DialogInterface.OnDismissListener> _dismissListeners;

    private CalibrationAnimationView _calbrationAnimationView;
    private ProgressBar _calibrationActionProgressBar;

    private View _calibrationFinished;
    private View _calibrationCancelled;

    private Button _startButton;
    /**
     * The last snackbar made. showSnackbar dismisses it before replacing it, so at most one
     * warning is on screen.
     */
    private Snackbar _snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the no-title full-screen style. It must be set here, before the dialog is built
        // in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back press is redirected to cancelCalibration without calling super, so it never closes
        // the dialog itself. It does nothing while no presenter is set.
        return new FullScreenDialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if (getPresenter() != null) {
                    getPresenter().cancelCalibration();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calibration_new, container, false);

        _mainLayout = rootView.findViewById(R.id.mainLayout);
        _calibrationFinished = rootView.findViewById(R.id.calibrationFinished);
        _calibrationCancelled = rootView.findViewById(R.id.calibrationCancelled);

        _startButton = (Button)rootView.findViewById(R.id.calibrationStartButton);
        _calbrationAnimationView = (CalibrationAnimationView)rootView.findViewById(R.id.calibrationAnimationView);
        _calibrationActionProgressBar = (ProgressBar)rootView.findViewById(R.id.calibrationActionProgressBar);

        // The main layout's support button shares this click handler. The cancelled screen's
        // support button gets its own listener later.
        _startButton.setOnClickListener(this);
        rootView.findViewById(R.id.support).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards the dismiss to every registered listener, then drops the set so those listeners
        // fire only for this dismiss.
        super.onDismiss(dialog);

        if (_dismissListeners != null) {
            for (DialogInterface.OnDismissListener listener : _dismissListeners) {
                listener.onDismiss(dialog);
            }
        }

        _dismissListeners = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calibrationStartButton:
                // The spinner stays visible until the presenter reports onCalibrationStarted or
                // onCalibrationCanceled, both of which hide it.
                _calibrationActionProgressBar.setVisibility(View.VISIBLE);
                // The button label carries the start/stop state. setStartButtonUI writes it, so a
                // match with calibrate_start means idle and the tap starts a run. Any other label
                // means running, and the tap cancels.
                if (_startButton.getText().equals(getString(R.string.calibrate_start))) {
                    _presenter.startCalibration();
                }
                else {
                    _presenter.cancelCalibration();
                }
                break;
            case R.id.support:
                // Any running calibration is stopped before support opens, so it does not keep
                // going behind the support dialog.
                _presenter.cancelActiveCalibration();
                _presenter.showSupportDialog();
                break;
        }
    }

    /**
     * true gives the Start look and false the Stop look. The text set here is what onClick reads
     * back to decide whether to start or cancel.
     */
    private void setStartButtonUI(boolean isStart) {
        if (isStart) {
            _startButton.setBackgroundResource(R.drawable.rounded_purple_rect_selector);
            _startButton.setText(getString(R.string.calibrate_start));
            _startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        else {
            _startButton.setBackgroundResource(R.drawable.rounded_rect_calibration_tutorial_stop_selector);
            _startButton.setText(getString(R.string.calibrate_stop));
            _startButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.guidance_purple));
        }
    }

    @Override
    public void handleCalibrationFinished(int status) {
        // Ignored while the cancelled screen is visible, so a finish report cannot cover the
        // cancelled screen's choices.
        if (_calibrationCancelled.getVisibility() != View.VISIBLE) {
            // Posting through a view lets the presenter call this from any thread, while the UI
            // work runs on the view's thread. The other callbacks below follow the same pattern.
            _startButton.post(new Runnable() {
                @Override
                public void run() {
                    showCalibrationFinished();
                }
            });
        }
    }

    private void showCalibrationFinished() {
        _mainLayout.setVisibility(View.GONE);
        _calibrationFinished.setVisibility(View.VISIBLE);

        // Example: the finished screen appears at time t. At t+2000 ms the dialog dismisses if
        // resumed. Otherwise the main layout comes back with progress 0, so a later resume starts
        // clean.
        _calibrationFinished.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    dismiss();
                }
                else {
                    _calibrationFinished.setVisibility(View.GONE);
                    _mainLayout.setVisibility(View.VISIBLE);
                    _calbrationAnimationView.setProgress(0);
                }
            }
        }, CALIBRATION_FINISHED_SCREEN_TIME_MILLIS);
    }

    private void showCalibrationCancelled() {
        _mainLayout.setVisibility(View.GONE);
        _calibrationCancelled.setVisibility(View.VISIBLE);

        // One listener serves all three buttons and is reattached each time this screen is shown.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.exit:
                        dismiss();
                        break;
                    case R.id.calibrateAgain:
                        // Restores the main layout with zero progress and the Start label, so the
                        // next tap on the button starts a new run.
                        _mainLayout.setVisibility(View.VISIBLE);
                        _calibrationCancelled.setVisibility(View.GONE);
                        _calbrationAnimationView.setProgress(0);
                        setStartButtonUI(true);
                        break;
                    case R.id.support:
                        // Unlike the main layout's support tap, this does not cancel first,
                        // because this screen only appears after a cancel.
                        getPresenter().showSupportDialog();
                        break;
                }
            }
        };

        _calibrationCancelled.findViewById(R.id.calibrateAgain).setOnClickListener(listener);
        _calibrationCancelled.findViewById(R.id.exit).setOnClickListener(listener);
        _calibrationCancelled.findViewById(R.id.support).setOnClickListener(listener);
    }

    @Override
    public void onCalibrationProgress(final int progress) {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                _calbrationAnimationView.setProgress(progress);
            }
        });
    }

    @Override
    public void showNoMovmentWarning() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                // Shown only if no snackbar is up, so this warning never replaces a severe or
                // not-connected message that is already visible.
                if (!isSnackBarShown()) {
                    showSnackbar(R.string.calibration_large_area, R.drawable.snackbar_background_large_area, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
    }

    @Override
    public void showSevereNoMovmentWarning() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                // With nothing shown, this creates the severe snackbar. If one is already up, it
                // is restyled and retexted in place rather than recreated.
                if (!isSnackBarShown()) {
                    showSnackbar(R.string.calibration_larger_area, R.drawable.snackbar_background_larger_area, Snackbar.LENGTH_INDEFINITE);
                }
                else {
                    setSnackbarBackgroundColor(R.drawable.snackbar_background_larger_area);
                    setSnackbarText(R.string.calibration_larger_area);
                }
            }
        });
    }

    /**
     * These snackbar helpers act on the last snackbar held and do nothing before the first one is
     * made.
     */
    private void dismissSnackBar() {
        if (_snackbar != null) {
            _snackbar.dismiss();
        }
    }

    private void setSnackbarBackgroundColor(int color) {
        if (_snackbar != null) {
            _snackbar.getView().setBackgroundResource(color);
        }
    }

    private void setSnackbarText(int text) {
        if (_snackbar != null) {
            _snackbar.setText(text);
        }
    }

    @Override
    public void onCalibrationStarted() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                // The run is confirmed: hide the spinner and switch the button to Stop.
                _calibrationActionProgressBar.setVisibility(View.GONE);
                setStartButtonUI(false);
            }
        });
    }

    private void showSnackbar(int text, int color, int duration) {
        if (_snackbar != null) {
            _snackbar.dismiss();
        }

        // Needs the fragment's root view. The bar's layout params are then cast to FrameLayout
        // params to move it to the top.
        _snackbar = Snackbar.make(getView(), getString(text), duration);

        ((FrameLayout.LayoutParams)_snackbar.getView().getLayoutParams()).gravity = Gravity.TOP;

        // -1 keeps the default background, as showNotConnectedWarning requests.
        if (color != -1) {
            _snackbar.getView().setBackgroundResource(color);
        }

        _snackbar.show();
    }

    private boolean isSnackBarShown() {
        return _snackbar != null && _snackbar.isShown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts continuous calibration. Once the views exist, it also resets the
        // button to Start so the label matches the idle state.
        if (getPresenter() != null) {
            getPresenter().startContinousCalibration();
        }

        if (_startButton != null) {
            setStartButtonUI(true);
        }
    }

    @Override
    public void onPause() {

        // Calibration is cancelled and any warning cleared before the fragment's own pause
        // handling.
        if (getPresenter() != null) {
            getPresenter().cancelCalibration();
        }

        dismissSnackBar();

        super.onPause();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Falls back in two steps: first an animator resource id given in nextAnim is loaded, and
        // failing that a 200 ms linear horizontal slide is built.
        Animator animator = super.onCreateAnimator(transit, enter, nextAnim);

        if (nextAnim > 0 && animator == null) {
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        }

        if (animator == null) {
            // Example with a 1080 px wide view: entering slides translationX from 1080 to 0, and
            // exiting from 0 to 1080, so the dialog enters and leaves on the right.
            float fromX = getView().getWidth();
            float toX = 0;

            if (!enter) {
                toX = fromX;
                fromX = 0;
            }

            animator = ObjectAnimator.ofFloat(getView(), "translationX", fromX, toX);
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
        }

        return animator;
    }

    @Override
    public void onCalibrationCanceled() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                // The spinner and any warning are cleared first. The cancelled screen is shown
                // only when resumed; otherwise progress is reset so the main layout is clean on
                // return.
                _calibrationActionProgressBar.setVisibility(View.GONE);
                dismissSnackBar();

                if (isResumed()) {
                    showCalibrationCancelled();
                }
                else {
                    _calbrationAnimationView.setProgress(0);
                }
            }
        });
    }

    @Override
    public void dismissDialog() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {

                // Dismisses only while resumed. Otherwise the dialog stays open and only the
                // progress is reset.
                if (isResumed()) {
                    dismiss();
                }
                else {
                    _calbrationAnimationView.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels calibration before the default handling runs.
        getPresenter().cancelCalibration();

        super.onCancel(dialog);
    }

    /**
     * Listeners added here are called from onDismiss after the fragment's own handling, then
     * forgotten.
     */
    public void addOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (_dismissListeners == null) {
            _dismissListeners = new HashSet<>();
        }

        _dismissListeners.add(onDismissListener);
    }

    @Override
    public void showNotConnectedWarning() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                // Always replaces the current snackbar, keeps the default background and hides
                // after Snackbar.LENGTH_LONG.
                showSnackbar(R.string.calibrate_not_connected, -1, Snackbar.LENGTH_LONG);
            }
        });
    }

    @Override
    public void removeWarning() {
        _startButton.post(new Runnable() {
            @Override
            public void run() {
                dismissSnackBar();
            }
        });
    }

    @Override
    public void showInvalidRecordingDialog(boolean canSave) {
        // A non-cancelable prompt. With canSave, the only button is discard, which drops the last
        // recording. Otherwise the only button is close, which exits calibration.
        final Dialog dialog = new Dialog(getActivity());

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflater.inflate(R.layout.dialog_invalid_recording, null);

        final View discard = promptView.findViewById(R.id.discard);
        final View close = promptView.findViewById(R.id.close);

        if (canSave) {
            discard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().discardLastRecording();
                    dialog.dismiss();
                }
            });

            close.setVisibility(View.GONE);
            discard.setVisibility(View.VISIBLE);
        }
        else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().exitCalibration();
                    dialog.dismiss();
                }
            });

            discard.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(promptView);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * A missing ConnectivityManager and no active connected network both count as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        else {
            activeNetworkInfo = null;
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showNoNetworkDialog() {
        NoNetworkDialogDisplayer displayer = new NoNetworkDialogDisplayer();
        displayer.show(getActivity());
    }

    @Override
    public void showRecordingDialog(final String type, final int statusCalibration) {

        // A non-cancelable prompt for the recording just made. Save and upload pass the typed
        // comment, the type and the status on to the presenter unchanged.
        final Dialog dialog = new Dialog(getActivity());

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflater.inflate(R.layout.dialog_recording_saver_calib, null);

        final EditText commentsEditText = (EditText) promptView.findViewById(R.id.comment);
        View uploadButton = promptView.findViewById(R.id.uploadNow);
        View saveButton = promptView.findViewById(R.id.saveOffline);
        View discardButton = promptView.findViewById(R.id.discard);

        RadioButton radioButton = (RadioButton) promptView.findViewById(R.id.stream_calibration);
        // Any status other than 101 keeps the discard button and labels the radio button with
        // recording_calib_cncl.
        if (statusCalibration == 101) {
            // Remove discard button and rename radio button
            discardButton.setVisibility(View.GONE);
            radioButton.setText(R.string.recording_calib);
        }
        else {
            radioButton.setText(R.string.recording_calib_cncl);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.discard:
                        getPresenter().discardLastRecording();
                        dialog.dismiss();
                        break;
                    case R.id.saveOffline:
                        getPresenter().saveOffline(commentsEditText.getText().toString(), type, statusCalibration);
                        dialog.dismiss();
                        break;
                    case R.id.uploadNow:
                        // The dialog closes before the network check. When offline, the no-network
                        // dialog is shown and the recording is neither uploaded nor saved here.
                        dialog.dismiss();

                        if (isNetworkAvailable()) {
                            getPresenter().uploadRecordingNow(commentsEditText.getText().toString(), type, statusCalibration);
                        }
                        else {
                            showNoNetworkDialog();
                        }

                        break;
                }
            }
        };

        uploadButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        discardButton.setOnClickListener(clickListener);

        dialog.setContentView(promptView);
        dialog.setCancelable(false);

        dialog.show();
    }

    @Override
    public void showRecordingMessage(String message) {
        FragmentActivity activity = getActivity();

        // Nothing is shown once the fragment is detached from its activity.
        if(activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getAppVersion() {
        // Returns an empty string if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    @Override
    public String getAppVersionCode() {
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The int version code becomes a string through concatenation. The method returns an
            // empty string on failure.
            version = "" + pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    @Override
    public EstimatedWallTypeDialog showEstimatedWallTypeDialog(int message, EstimatedWallTypeDialog.OnWallTypeSelectedListener listener) {

        // Shown as non-cancelable and returned so the caller keeps a handle to it.
        EstimatedWallTypeDialog wallTypeDialog = new EstimatedWallTypeDialog(getActivity());
        wallTypeDialog.setMessage(message);
        wallTypeDialog.setOnWallTypeSelectedListener(listener);
        wallTypeDialog.setCancelable(false);
        wallTypeDialog.show();

        return wallTypeDialog;
    }

    @Override
    public ConcreteDialog showConcreteDialog(ConcreteDialog.OnScanTypeSelectedListener listener) {
        // Shown as non-cancelable and returned so the caller keeps a handle to it.
        ConcreteDialog dialog = new ConcreteDialog(getActivity());
        dialog.setOnScanTypeSelectedListener(listener);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }
}
