/*
 * Full-screen dialog fragment for wireless calibration that serves as the view of an MVP
 * presenter. It moves between a start state with a looping tutorial video, a scanning state with a
 * progress animation and snackbar hints, a cancelled state and a finished state by toggling layout
 * visibility. Presenter callbacks that touch views are posted onto outsideLayout so they run on
 * the UI thread, several through small Runnable classes that read this fragment's public fields.
 * Video playback is shared with VideoSurfaceListener through the mediaPlayer field, and the
 * lifecycle methods pause or resume it only while the bottom tutorial layouts are visible.
 */
package app.calibration2;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.calibration.CalibrationAnimationView;

import app.base.BaseMvpDialogFragment;
import app.calibration.CalibrationDialogFragment;
import app.calibration.ResumeAwareHost;
import app.collections.ViewFinder;
import app.util.AmazonPopupState;

import androidx.work.WorkManager;

import java.io.IOException;
import java.util.HashSet;

public class WirelessCalibrationFragment extends BaseMvpDialogFragment<CalibrationView> implements View.OnClickListener, CalibrationView.CalibrationViewListener, ResumeAwareHost {

    public static final int ZERO = 0;
    public View supportLayout;

    /**
     * Decor view height minus the navigation bar height, computed in onActivityCreated and applied
     * to the dialog window.
     */
    public int contentHeight;

    public int contentWidth;

    public View closeButton;

    public TextureView videoTutorialView;

    /**
     * Cached length of the recording resource in milliseconds; -1 means not yet read, so
     * getElapsedTime loads it on first use.
     */
    public long recordingDuration;

    /**
     * Created and replaced by VideoSurfaceListener and released in onDestroy; it is null whenever
     * no video is loaded, which every playback helper checks.
     */
    public MediaPlayer mediaPlayer;

    public View outsideLayout;

    public View topLayout;

    public View backgroundLayout;

    public View fullScreenBottomLayouts;

    public View calibrationStartedLayout;

    public TextView startStopButtonText;

    public TextView descriptionText;

    public View startStopLayout;

    public View calibrationCancelledLayout;

    public View calibrationFinishedLayout;

    public ProgressBar progressBar;

    public CalibrationAnimationView animationView;

    /**
     * Created lazily on first registration and cleared after each dismiss, so each registered
     * listener is notified at most once; the set drops duplicate registrations.
     */
    public HashSet<CalibrationDialogFragment.CalibrationResultListener> completionListeners;

    /**
     * The snackbar currently shown, if any; showSnackbar dismisses it before making a replacement.
     */
    public Snackbar snackbar;

    public WirelessCalibrationFragment() {
        // Starts with the -1 sentinel so the duration is looked up only once.
        recordingDuration = -1;
    }

    /**
     * Replaces any current snackbar with a new one at the top of the fragment's view; a
     * backgroundId of -1 keeps the default background. The gravity change relies on the snackbar's
     * view using FrameLayout.LayoutParams.
     */
    public static void showSnackbar(WirelessCalibrationFragment fragment, int text, int backgroundId, int duration) {
        if (fragment.snackbar != null) {
            fragment.snackbar.dismiss();
        }

        fragment.snackbar = Snackbar.make(fragment.getView(), fragment.getString(text), duration);
        if (backgroundId != -1) {
            fragment.snackbar.getView().setBackgroundResource(backgroundId);
        }
        ((FrameLayout.LayoutParams) fragment.snackbar.getView().getLayoutParams()).gravity = Gravity.TOP;
        fragment.snackbar.show();
    }

    /**
     * Shows the dialog for saving or uploading the calibration recording
     */
    @Override
    public void showStepMessage(final int resId, final String text) {
        // resId becomes the saver dialog's result code and text its file name; posting lets the
        // dialog check isResumed only when the task actually runs.
        outsideLayout.post(new RecordingSaverDialogRunnable(this, resId, text));
    }

    public void resumePlayback() {
        // Playback and the presenter's tooltip start together, and only while the tutorial layouts
        // are visible; pausePlayback stops both, so the pair stays in step.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            mediaPlayer.start();
            presenter.startTooltip();
        }
    }

    /**
     * Resets every start-screen view; the bottom layouts are made visible before resumePlayback
     * because it will not play while they are hidden.
     */
    public void showStartState() {
        startStopButtonText.setText(R.string.start_calibration);
        startStopLayout.setEnabled(true);
        closeButton.setVisibility(View.VISIBLE);
        calibrationStartedLayout.setVisibility(View.GONE);
        calibrationCancelledLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        fullScreenBottomLayouts.setVisibility(View.VISIBLE);
        resumePlayback();
        supportLayout.setVisibility(View.VISIBLE);
    }

    /**
     * shows the calibration finished screen unless the calibration was cancelled
     */
    @Override
    public void advanceStep() {
        // The application's timer is rescheduled each time this runs, even when the finished
        // screen is skipped below.
        CyteriaApplication application = getActivity() != null? (CyteriaApplication) getActivity().getApplication(): null;

        if (application != null) {
            application.scheduleAmazonTimer();
        }

        if (calibrationCancelledLayout.getVisibility() != View.VISIBLE) {
            outsideLayout.post(new ShowFinishedRunnable(this));
        }
    }

    /**
     * show progress bar indicating calibration progress
     *
     * @param progress progress percentage
     */
    @Override
    public void setProgress(final int progress) {
        // The percentage is captured by the posted task, so the animation shows the value from
        // this call even if later updates queue behind it.
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                animationView.setProgress(progress);
            }
        });
    }

    /**
     * switches the UI to the scanning state
     */
    @Override
    public void resetStep() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                // Re-enables the start button that onClick disabled while waiting, now labelled as
                // stop, and hides the close button during the scan.
                progressBar.setVisibility(View.GONE);
                startStopButtonText.setText(R.string.calibrate_stop);
                descriptionText.setText(R.string.calibration_scanning);
                closeButton.setVisibility(View.INVISIBLE);
                startStopLayout.setEnabled(true);
            }
        });
    }

    /**
     * Shows the invalid recording dialog. With enabled true the user can only discard, which calls
     * the presenter's showSuccess; with false there is only a close button that dismisses the
     * dialog.
     */
    @Override
    public void setScanEnabled(final boolean enabled) {

        outsideLayout.post(new Runnable() {

            @Override
            public void run() {
                final Dialog dialog = new Dialog(getContext());
                final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View contentView = inflater.inflate(R.layout.dialog_invalid_recording, null);
                final View discardButton = contentView.findViewById(R.id.discard);
                final View closeButton = contentView.findViewById(R.id.close);

                if (enabled) {
                    discardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            presenter.showSuccess();
                            dialog.dismiss();
                        }
                    });

                    closeButton.setVisibility(View.GONE);
                    discardButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setOnClickListener(new DismissClickListener(dialog));
                    discardButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }

                dialog.setContentView(contentView);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Returns the app's version name, or an empty string if the package lookup fails.
     */
    @Override
    public String getTitle() {

        try {
            final PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName;
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the app's version code as text, with the same empty-string fallback.
     */
    @Override
    public String getMessage() {

        try {
            final PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return Integer.toString(info.versionCode);
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * dismisses the dialog if it is resumed, otherwise resets the progress
     */
    @Override
    public void onCancel2() {
        // Posting defers the resumed check until the UI thread runs the task.
        outsideLayout.post(new DismissWhenReadyRunnable(this));
    }

    @Override
    public long getElapsedTime() {
        // The first call reads the duration from the bundled media's metadata and caches it; later
        // calls return the cached value without using a retriever.
        if (recordingDuration == -1) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131755012"));
            final String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            final long duration = Long.parseLong(time);
            // A release failure is only logged, and the duration is cached either way.
            try {
                retriever.release();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            recordingDuration = duration;
        }

        return recordingDuration;
    }

    /**
     * Shows a short toast with the given text
     *
     * @param text short status message
     */
    @Override
    public void setStatusText(final String text) {
        // Skipped when the fragment has no context.
        final Context context = getContext();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * sizes the dialog window to the screen and shows the start state
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Example: a 2400 px decor view with a 126 px navigation bar gives a 2274 px tall window,
        // as wide as the decor view.
        final View view = getActivity().getWindow().getDecorView();
        contentHeight = view.getHeight() - ViewFinder.getNavigationBarHeight(this.getResources(), this.getActivity().getWindowManager());
        contentWidth = view.getWidth();

        final Window window = getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.height = contentHeight;
            params.width = contentWidth;
            window.setAttributes(params);
        }
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.calibration_bg));
        // Runs after the views from onCreateView exist, so the start state can be applied to them.
        showStartState();
    }

    @Override
    public void onCalibrationCanceled() {
        // Reschedules the application's timer and then, on the UI thread, moves to the cancelled
        // screen.
        CyteriaApplication application = getActivity() != null? (CyteriaApplication) getActivity().getApplication(): null;

        if (application != null) {
            application.scheduleAmazonTimer();
        }

        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                animationView.setProgress(0);
                // The transition runs only while the cancelled layout is GONE, so repeated
                // cancellations apply it once; the progress reset above happens every time.
                if (calibrationCancelledLayout.getVisibility() == View.GONE) {
                    animationView.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }

                    topLayout.setVisibility(View.GONE);
                    calibrationStartedLayout.setVisibility(View.GONE);
                    // Stops the video and tooltip before the tutorial layouts disappear.
                    pausePlayback();
                    fullScreenBottomLayouts.setVisibility(View.GONE);

                    // Alpha is forced to 1 so the layout is fully opaque whatever alpha it had
                    // before.
                    calibrationCancelledLayout.setAlpha(1F);
                    calibrationCancelledLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The presenter is told to cancel before the base class handles the cancel.
        presenter.cancelCalibration();
        super.onCancel(dialog);
    }

    /*
     * Handle the click events of the dialog buttons
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layoutStartStopCalibration:
                // Clicks are ignored unless the fragment is resumed; the button stays disabled
                // with a spinner shown until a later call such as resetStep or showStartState
                // re-enables it.
                if (isResumed()) {
                    startStopLayout.setEnabled(false);
                    closeButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Start and stop share one button, told apart by comparing its current label
                    // with the start string; resetStep changes the label to the stop text.
                    if (startStopButtonText.getText().toString().equals(getString(R.string.start_calibration))) {
                        pausePlayback();
                        fullScreenBottomLayouts.setVisibility(View.GONE);
                        calibrationStartedLayout.setVisibility(View.VISIBLE);

                        presenter.showFailure();

                        CyteriaApplication application = getActivity() != null? (CyteriaApplication) getActivity().getApplication(): null;

                        // Only when the presenter is not already scanning: set the popup state to
                        // afterIncomplete and cancel any pending timer work under that tag.
                        if (application != null
                                && !presenter.isScanning()) {
                            application.setAmazonState(AmazonPopupState.afterIncomplete);
                            WorkManager.getInstance(application).cancelAllWorkByTag("AmazonTimerWorker");
                        }

                        presenter.showFragment(getActivity());
                    } else {
                        startStopLayout.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);

                        presenter.cancelCalibration();
                        presenter.showCalibrationStarted();
                    }
                }
                break;
            case R.id.support:
                // Any running calibration is dismissed through the presenter, the video pauses,
                // and a dismiss listener registered with the presenter resumes it afterwards.
                if (presenter.isCalibrating()) {
                    presenter.dismiss();
                }
                pausePlayback();
                presenter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        resumePlayback();
                    }
                });
                break;
            case R.id.exit:
                presenter.hideProgress();
                break;
            case R.id.calibrateAgain:
            // Both ids dismiss the fragment and then post onCancel2's check, which dismisses again
            // only if the fragment is still resumed and otherwise resets the progress.
            case R.id.close:
                dismiss();
                onCancel2();
                break;
            case R.id.learnHowToCalibrate:
                showStartState();
                break;
            default:
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnimId) {
        // Tries the base animator first, then the animator inflated from nextAnimId, and finally a
        // 200 ms linear slide. With a 1080 px wide view, entering moves translationX from 1080 to
        // 0 and exiting from 0 to 1080.
        Animator animation = super.onCreateAnimator(transit, enter, nextAnimId);

        if (nextAnimId > 0 && animation == null) {
            animation = AnimatorInflater.loadAnimator(getContext(), nextAnimId);
        }

        if (animation == null) {
            float startX = getView().getWidth();
            float endX = 0;
            if (!enter) {
                startX = 0;
                endX = getView().getWidth();
            }
            animation = ObjectAnimator.ofFloat(getView(), "translationX", startX, endX);
            animation.setDuration(200);
            animation.setInterpolator(new LinearInterpolator());
        }

        return animation;
    }

    /*
     * create the dialog
     * 
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The back key cancels a running calibration instead of reaching the dialog's default
        // handling; with no presenter it falls through to the default handling.
        final Dialog dialog = new HiddenBarsDialog(getContext()) {
            @Override
            public void onBackPressed() {
                if (presenter != null && presenter.isCalibrating()) {
                    presenter.cancelCalibration();
                } else {
                    super.onBackPressed();
                }
            }

        };

        // Outside touches and back-key cancels do not close the dialog, so it ends through the
        // fragment's buttons or dismiss calls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.fadeAnim);
        }

        return dialog;
    }

    /**
     * inflate the layout and save references to the buttons
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every field used by the posted tasks and click handling is bound here, so those paths
        // depend on onCreateView having run.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_calibration_wireless, container, false);

        // Initialize the views
        outsideLayout = view.findViewById(R.id.outsideLayout);
        backgroundLayout = view.findViewById(R.id.backgroundLayout);
        topLayout = view.findViewById(R.id.topLayout);
        fullScreenBottomLayouts = view.findViewById(R.id.fullScreenBottomLayouts);
        calibrationStartedLayout = view.findViewById(R.id.calibrationStartedLayout);
        closeButton = view.findViewById(R.id.close);
        calibrationCancelledLayout = view.findViewById(R.id.calibrationCancelled);
        calibrationFinishedLayout = view.findViewById(R.id.calibrationFinished);
        supportLayout = view.findViewById(R.id.supportLayout);

        startStopButtonText = view.findViewById(R.id.btnStartStopCalibrate);
        startStopLayout = view.findViewById(R.id.layoutStartStopCalibration);
        descriptionText = view.findViewById(R.id.tvCalibrationDescription);
        animationView = view.findViewById(R.id.calibrationAnimationView);
        progressBar = view.findViewById(R.id.calibrationActionProgressBar);

        // The fragment itself handles clicks for these five views, switching on view id in
        // onClick.
        startStopLayout.setOnClickListener(this);
        view.findViewById(R.id.support).setOnClickListener(this);
        view.findViewById(R.id.calibrateAgain).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        videoTutorialView = (TextureView) view.findViewById(R.id.videoTutorialBig);
        // The listener builds the media player once the TextureView's surface exists, so no video
        // is created here.
        videoTutorialView.setSurfaceTextureListener(new VideoSurfaceListener(this));

        return view;
    }

    /*
     * Clean up
     * 
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the player if VideoSurfaceListener left one; the field is nulled so later
        // playback calls do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /*
     * pause the video and notify the registered listeners
     * 
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // Pauses only if the tutorial video area is showing; listeners then receive the
        // presenter's current step.
        if (fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            pausePlayback();
        }

        presenter.showCalibrationStarted();
        if (completionListeners != null) {
            for (final CalibrationDialogFragment.CalibrationResultListener listener : completionListeners) {
                listener.onResult(presenter.getStep());
            }
        }
        // Cleared so a later dismiss does not notify the same listeners again; new registrations
        // build a fresh set.
        completionListeners = null;
    }

    /**
     * stop the presenter and pause the video
     * 
     */
    @Override
    public void onPause() {

        // The presenter is stopped first, then the video pauses and the snackbar goes, all before
        // super.onPause.
        if (presenter != null) {
            presenter.showCalibrationStarted();
            presenter.dismiss();
            presenter.onStop();
        }

        if (fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            pausePlayback();
        }

        if (snackbar != null) {
            snackbar.dismiss();
        }

        super.onPause();
    }

    /**
     * restart the presenter and resume the video
     * 
     */
    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: the presenter restarts with showIntro and onStart, and the video
        // resumes only while its layouts are visible.
        if (presenter != null) {
            presenter.showIntro();
            presenter.onStart();
        }

        if (fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            resumePlayback();
        }
    }

    @Override
    public void registerCallback(final CalibrationDialogFragment.CalibrationResultListener listener) {
        if (completionListeners == null) {
            completionListeners = new HashSet<>();
        }

        completionListeners.add(listener);
    }

    /**
     * Dismisses the snackbar and shows the full progress state
     */
    @Override
    public void showResults() {
        // Only the snackbar dismissal and the colour change are posted; the radius reset to 0 runs
        // at once on the calling thread.
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                animationView.setProgressColor(R.color.calibration_progress_full);
            }
        });
        if (animationView != null) {
            animationView.updateTargetRadius(0);
        }
    }

    /**
     * asks the user to calibrate over a large area
     */
    @Override
    public void hideInstructions() {
        // Shows the large-area hint only if no snackbar is visible, so an existing hint is not
        // replaced; radius level 1 sits between showResults' 0 and showFinalStep's 2.
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                if (snackbar == null || !snackbar.isShown()) {
                    showSnackbar(WirelessCalibrationFragment.this, R.string.calibration_large_area, R.drawable.snackbar_background_large_area, Snackbar.LENGTH_INDEFINITE);
                    animationView.setProgressColor(R.color.calibration_progress_full);
                    if (animationView != null) {
                        animationView.updateTargetRadius(1);
                    }
                }
            }
        });
    }

    /**
     * tells the user that the device is not connected
     */
    @Override
    public void onRetry() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                // Replaces any snackbar with a not-connected message on the default background,
                // shown for the long duration.
                showSnackbar(WirelessCalibrationFragment.this, R.string.calibrate_not_connected, -1, Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * asks the user to calibrate over an even larger area
     */
    @Override
    public void showFinalStep() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                // A hidden or absent snackbar is recreated with the larger-area hint; a visible
                // one gets the new background and text in place, keeping the same snackbar.
                if (snackbar == null || !snackbar.isShown()) {
                    showSnackbar(WirelessCalibrationFragment.this, R.string.calibration_larger_area, R.drawable.snackbar_background_larger_area, Snackbar.LENGTH_INDEFINITE);
                } else {
                    if (snackbar != null) {
                        snackbar.getView().setBackgroundResource(R.drawable.snackbar_background_larger_area);
                    }
                    if (snackbar != null) {
                        snackbar.setText(R.string.calibration_larger_area);
                    }
                }
                animationView.setProgressColor(R.color.calibration_progress_full_even_larger);
                if (animationView != null) {
                    animationView.updateTargetRadius(2);
                }
            }
        });
    }

    public void pausePlayback() {
        // Only a playing video is paused, so the tooltip is stopped only when playback was
        // actually running.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            presenter.stopTooltip();
        }
    }
}
