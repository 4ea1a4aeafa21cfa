/*
 * Shows the calibration screen as a dialog and acts as the view that the presenter drives through
 * CalibrationContract. The dialog starts either as a tooltip sized from anchor bounds or filling
 * the screen. onCreateView inflates and wires the views and attaches surface listeners for two
 * muted, looping tutorial videos. onActivityCreated then sizes the window and the tooltip, and
 * onClick handles the start/stop, support, retry, exit, tutorial and learn buttons. Most view
 * updates from presenter callbacks are posted through outsideLayout so they run on the UI thread.
 * State is shared through public fields (geometry, both MediaPlayers, the current snackbar and the
 * mode flags) that helper listener classes read and change.
 */
package app.calibration;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.presentation.calibration.CalibrationAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RippleBackgroundAnimation;

import app.base.BaseMvpDialogFragment;
import app.collections.ViewFinder;

import java.io.IOException;
import java.util.HashSet;

/**
 * Call order matters here. onCreateView reads presenter.getSensorType() to pick video resources,
 * so presenter must be non-null by then. onActivityCreated reads the anchor fields and
 * fullScreenMode, so those must be set before the activity is created.
 */
public class CalibrationDialogFragment extends BaseMvpDialogFragment<CalibrationContract>
        implements CalibrationContract.CalibrationView, View.OnClickListener,
        ResumeAwareHost {
    /**
     * Base for the warning levels passed to updateTargetRadius: ZERO is none, ZERO + 1 is the
     * movement warning, 2 is the larger-area warning.
     */
    public static final int ZERO = 0;

    // Main view (dialog)
    public View outsideLayout;
    public View backgroundLayout;

    // Top layouts and big video
    public View topLayout;
    public View bottomLayouts;
    public View learnHowToCalibrateButton;
    public TextureView bigVideoTexture;
    public MediaPlayer bigVideoPlayer;

    // Calibration has been canceled
    public View calibrationCancelledLayout;

    // Final layout
    public View calibrationFinishedLayout;

    // Small tooltip view
    public View tooltipBottomLayout;
    public TextureView smallVideoTexture;
    public MediaPlayer smallVideoPlayer;

    // Full-screen bottom layouts
    public View supportLayout;
    public View fullScreenBottomLayouts;

    // Video and instructions layout
    public View tutorialAndVideoLayout;

    // Label layout, which shows during initial starting of the scan
    public View calibrationStartedLayout;

    // Start/stop controls
    public TextView descriptionText;
    public TextView startStopButton;
    public View startStopLayout;

    public Snackbar snackbar;

    // Calibration animation
    public CalibrationAnimationView calibrationAnimation;
    public ProgressBar progressBar;
    public RippleBackgroundAnimation rippleAnimation;

    /**
     * Tooltip bounds in pixels, derived from the anchors in onActivityCreated. They are used again
     * when calibrateAgain animates back from full screen.
     */
    public int tooltipWidth;
    public int tooltipHeight;
    public int tooltipX;
    public int tooltipY;
    /**
     * Read once in onActivityCreated; if never set they stay 0 and the tooltip is sized from
     * zeros.
     */
    public int anchorTop;
    public int anchorLeft;
    public int anchorWidth;
    public int anchorHeight;
    /**
     * Picks the starting layout in onActivityCreated and switches how resetTooltip, calibrateAgain
     * and outside taps behave.
     */
    public boolean fullScreenMode = false;
    /**
     * Decor view size minus the height returned by ViewFinder.getStatusBarHeight, computed in
     * onActivityCreated; it is the target size for animateToFullScreen.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Cleared by animateToFullScreen so outside taps stop reaching showDisconnected once the
     * layout grows.
     */
    public boolean outsideTouchEnabled = true;
    /**
     * Created lazily by registerCallback and set back to null after onDismiss has reported to it.
     */
    public HashSet<CalibrationResultListener> progressListeners;
    /**
     * Cached duration in milliseconds of the big tutorial video; -1 means it has not been read
     * yet.
     */
    public long videoDuration = -1;

    /**
     * On dismiss the value passed in is presenter.getFrameCount(), not a percentage.
     */
    public interface CalibrationResultListener {
        void onResult(int progress);
    }

    @Override
    public void onCalibrationCanceled() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                calibrationAnimation.setProgress(0);
                // Guarded by the cancelled layout's visibility, so a second cancel while it is
                // showing changes nothing.
                if (calibrationCancelledLayout.getVisibility() == View.GONE) {
                    CyteriaApplication application;
                    // getActivity() is null once the fragment is detached, and the timer is then
                    // skipped.
                    if (getActivity() != null) {
                        application = (CyteriaApplication) getActivity().getApplication();
                    } else {
                        application = null;
                    }
                    if (application != null)
                        application.scheduleAmazonTimer();
                    ViewGroup.LayoutParams params = calibrationCancelledLayout.getLayoutParams();
                    // Example: tooltipHeight 1520, bottomLayouts 300 px and supportLayout 120 px
                    // give 984 + 300 - 120 = 1164 px.
                    params.height = ((int)(0.6477833f * tooltipHeight)) + bottomLayouts.getMeasuredHeight() - supportLayout.getMeasuredHeight();
                    calibrationCancelledLayout.setLayoutParams(params);
                    calibrationAnimation.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                    topLayout.setVisibility(View.GONE);
                    calibrationStartedLayout.setVisibility(View.GONE);
                    // pauseBigVideo also calls presenter.stopTooltip when the video was playing.
                    pauseBigVideo();
                    tutorialAndVideoLayout.setVisibility(View.GONE);
                    calibrationCancelledLayout.setAlpha(1);
                    calibrationCancelledLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void showFinished() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // With the stop label set, the next tap takes the stop branch of onClick, because
                // onClick compares this text with R.string.start_calibration.
                startStopButton.setText(R.string.calibrate_stop);
                descriptionText.setText(R.string.calibration_scanning);
                // Re-enables the control that onClick disabled when the tap was handled.
                startStopLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void showDisconnected() {
        // Same path as a tap outside the tooltip in onCreateView.
        outsideLayout.post(new DismissOrResetRunnable(this));
    }


    @Override
    public void resetProgress() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                calibrationAnimation.setProgressColor(R.color.calibration_progress_full);
            }
        });
        // To make sure the animation view is not null view is not null
        if (calibrationAnimation != null) {
            // This runs at once on the calling thread and is not posted, so the radius resets
            // before the posted colour change.
            calibrationAnimation.updateTargetRadius(ZERO);
        }
    }

    @Override
    public void showStartState() {
        // Reads view state directly, so this check happens on the calling thread before anything
        // is posted.
        if (calibrationCancelledLayout.getVisibility() == View.VISIBLE) {
            // The canceled layout is showing; leave it as is.
            return;
        }
        outsideLayout.post(new SnackbarRunnable(this));
    }

    @Override
    public void setProgress(final int progress) {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                calibrationAnimation.setProgress(progress);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        // getContext() is null while detached, and the message is then dropped.
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showMovementWarning() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                // Acts only when no snackbar is showing, so a visible warning, including the
                // larger-area one, is not replaced.
                if (snackbar == null || !snackbar.isShown()) {
                    // -2 is Snackbar.LENGTH_INDEFINITE, so the warning stays up until
                    // resetProgress, onCalibrationCanceled, onPause or another showSnackbar
                    // dismisses it.
                    showSnackbar(CalibrationDialogFragment.this, R.string.calibration_large_area,
                            R.drawable.snackbar_background_large_area, -2);
                    calibrationAnimation.setProgressColor(R.color.calibration_progress_full);
                   if ( calibrationAnimation != null) {
                       // Level ZERO + 1, the movement warning level described at ZERO.
                       calibrationAnimation.updateTargetRadius(ZERO + 1);
                   }
                }
            }
        });
    }

    @Override
    public void showNoMovement() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                // With no visible snackbar, a new indefinite one is shown; otherwise the visible
                // one gets the larger-area background and text in place.
                if (snackbar == null || !snackbar.isShown()) {
                    showSnackbar(CalibrationDialogFragment.this, R.string.calibration_larger_area,
                            R.drawable.snackbar_background_larger_area, -2);
                } else {
                    if (snackbar != null) {
                        snackbar.getView().setBackgroundResource(R.drawable.snackbar_background_larger_area);
                    }
                    if (snackbar != null) {
                        snackbar.setText(R.string.calibration_larger_area);
                    }
                }
                // Colour and radius level 2 are applied in both branches, whereas
                // showMovementWarning changes them only when it shows a new snackbar.
                calibrationAnimation.setProgressColor(R.color.calibration_progress_full_even_larger);
                if (calibrationAnimation != null) {
                    calibrationAnimation.updateTargetRadius(2);
                }
            }
        });
    }

    @Override
    public void showNotConnected() {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {
                // -1 keeps the snackbar's default background and 0 is Snackbar.LENGTH_LONG.
                showSnackbar(CalibrationDialogFragment.this, R.string.calibrate_not_connected, -1, 0);
            }
        });
    }

    @Override
    public void showNotice(int message, String device) {
        // The runnable receives this fragment, the message resource and the device string, and
        // runs on the UI thread.
        outsideLayout.post(new RecordingSaveDialog(this, message, device));
    }

    /**
     * Whatever the flag, this shows a modal invalid-recording dialog. With true it offers discard,
     * which calls presenter.discardRecording() and closes; with false it offers only close.
     */
    @Override
    public void setSaveEnabled(final boolean enabled) {
        outsideLayout.post(new Runnable() {
            @Override
            public void run() {

                // getContext() must be non-null when the runnable runs, since both the dialog and
                // the inflater come from it.
                final Dialog dialog = new Dialog(getContext());
                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_invalid_recording, null);

                View discard = dialogView.findViewById(R.id.discard);
                View close = dialogView.findViewById(R.id.close);

                if (enabled) {
                    discard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.discardRecording();
                            dialog.dismiss();
                        }
                    });
                    discard.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                } else {
                    close.setOnClickListener(new DismissDialogClickListener(dialog));
                    discard.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                }

                dialog.setContentView(dialogView);
                // Not cancelable, so back presses and outside taps cannot close it; only its own
                // visible button can.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    @Override
    public void registerCallback(CalibrationResultListener callback) {
        // The set is created on first use. As a HashSet it holds one entry per listener, so
        // registering the same listener twice still calls it once.
        if (progressListeners == null)
            progressListeners = new HashSet<>();

        progressListeners.add(callback);
    }

    @Override
    public long getScanDuration() {
        // Same choice as the big video in onCreateView: USB uses the wired video, any other sensor
        // type the wireless one.
        int videoId = presenter.getSensorType() == SensorType.USB ? R.raw.calibration_tooltip_big :
                R.raw.calibration_wireless_tooltip_big;
        // The first call reads METADATA_KEY_DURATION, a decimal string of milliseconds, so "12000"
        // becomes 12000L. Later calls return the cached value.
        if (videoDuration == -1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getContext().getPackageName() + "/" + videoId));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoDuration = Long.parseLong(time);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return videoDuration;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public String getAppVersion() {
        // Returns "" when the package lookup throws, so callers get an empty string instead of an
        // exception.
        String versionName = "";
        try {
            final PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return versionName;
    }

    @Override
    public String getVersionCode() {
        String versionCode = "";
        try {
            final PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            // Concatenation turns the int code into text, so 42 becomes "42"; on failure the
            // result is "".
            versionCode = packageInfo.versionCode + "";
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The presenter's calibration is cancelled before the base class handles the dialog
        // cancel.
        presenter.cancelCalibration();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutStartStopCalibration) {
            // Taps are ignored while the fragment is not resumed.
            if (isResumed()) {
                // The control stays disabled with the spinner showing until showFinished or the
                // full-screen branch of resetTooltip enables it again.
                startStopLayout.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                String startCalibrateText = getString(R.string.start_calibration);

                // The button label decides the action: the start text means start, and any other
                // label means stop.
                if (startStopButton.getText().toString().equals(startCalibrateText)) {
                    rippleAnimation.clear();
                    // From the small tooltip, the layout first grows to full screen and the
                    // listener carries on the start. When already full screen, the video panel is
                    // swapped for the started label and calibration starts at once.
                    if (tooltipBottomLayout.getVisibility() == View.VISIBLE) {
                        animateToFullScreen(new CalibrationAnimatorListener(this));
                    } else {
                        pauseBigVideo();
                        tutorialAndVideoLayout.setVisibility(View.GONE);
                        calibrationStartedLayout.setVisibility(View.VISIBLE);
                        presenter.startCalibration();
                    }
                    presenter.logCalibrationStarted(getActivity());
                } else {
                    startStopLayout.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    presenter.cancelCalibration();
                    presenter.logCalibrationStopped();
                }
            }
        } else if (id == R.id.support) {
            // A running calibration is cancelled and the big video paused; the listener handed to
            // the presenter restarts the video when it is invoked.
            if (presenter.isCalibrating()) {
                presenter.cancelIfCalibrating();
            }
            pauseBigVideo();
            presenter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    playBigVideo();
                }
            });

        } else if (id == R.id.calibrateAgain) {
            // In full-screen mode the layouts switch without animation. In tooltip mode the
            // background shrinks back to the tooltip bounds and position over 500 ms.
            if (fullScreenMode) {
                resetTooltip();
            } else {
                ViewGroup.LayoutParams layoutParams = backgroundLayout.getLayoutParams();
                ValueAnimator heightAnimator = ValueAnimator.ofInt(backgroundLayout.getMeasuredHeight(),
                        tooltipHeight);
                heightAnimator.addUpdateListener(new HeightAnimatorListener(this, layoutParams));
                ValueAnimator widthAnimator = ValueAnimator.ofInt(backgroundLayout.getMeasuredWidth(),
                        tooltipWidth);
                widthAnimator.addUpdateListener(new WidthAnimatorListener(this, layoutParams));
                // x and y move to tooltipX and tooltipY while width and height go to tooltipWidth
                // and tooltipHeight, all over the same 500 ms.
                backgroundLayout.animate().x(tooltipX).setDuration(500L).start();
                backgroundLayout.animate().y(tooltipY).setDuration(500L).start();
                widthAnimator.setDuration(500L);
                widthAnimator.start();
                descriptionText.setText(Html.fromHtml(getString(R.string.calibration_tooltip)));
                int background = presenter.getSensorType() == SensorType.USB ? R.drawable.calibration_tooltip_bg : R.drawable.calibration_tooltip_bg_center;
                backgroundLayout.setBackground(getResources().getDrawable(background));
                // The start listener is attached only to the height animator, so it follows that
                // animator's start and end.
                heightAnimator.addListener(new CalibrationStartAnimatorListener(this));
                heightAnimator.setDuration(500L);
                heightAnimator.start();
            }
        } else if (id == R.id.exit) {
            dismiss();
        } else if (id == R.id.tutorials) {
            // Only asks the presenter to reset; this branch changes nothing on screen itself.
            presenter.reset();
        } else if (id == R.id.learnHowToCalibrate) {
            resetTooltip();
        }
    }


    /**
     * Returns to the tutorial state with the big video. In full-screen mode the views switch at
     * once, and the start label and enabled control are restored. In tooltip mode the layout first
     * animates to full screen, fading out the tooltip controls when it starts and fading in the
     * full-screen controls when it ends.
     */
    public void resetTooltip() {
        if (fullScreenMode) {
            descriptionText.setText(Html.fromHtml(getString(R.string.calibration_tooltip)));
            startStopButton.setText(R.string.start_calibration);
            startStopLayout.setEnabled(true);
            pauseSmallVideo();
            tooltipBottomLayout.setVisibility(View.GONE);
            calibrationStartedLayout.setVisibility(View.GONE);
            calibrationCancelledLayout.setVisibility(View.GONE);

            topLayout.setVisibility(View.VISIBLE);
            fullScreenBottomLayouts.setVisibility(View.VISIBLE);
            tutorialAndVideoLayout.setVisibility(View.VISIBLE);
            // playBigVideo checks that tutorialAndVideoLayout is visible, so the layout is made
            // visible first; the same order holds in the animated branch.
            playBigVideo();
            supportLayout.setVisibility(View.VISIBLE);
        } else {
            rippleAnimation.clear();

            animateToFullScreen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pauseSmallVideo();
                    fadeOut(tooltipBottomLayout);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rippleAnimation.animateBackground();
                    tutorialAndVideoLayout.setVisibility(View.VISIBLE);
                    playBigVideo();
                    calibrationStartedLayout.setVisibility(View.GONE);
                    fadeIn(fullScreenBottomLayouts);
                    supportLayout.setVisibility(View.VISIBLE);
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    @NonNull
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Uses the base animator if there is one. Otherwise it loads nextAnim when that is a
        // resource id above 0, or else builds a 200 ms linear slide. On enter, translationX goes
        // from the view width to 0 (1080 px to 0 for a 1080 px wide view); on exit it goes from 0
        // to the width.
        Animator animator = super.onCreateAnimator(transit, enter, nextAnim);
        if (nextAnim > 0 && animator == null) {
            animator = AnimatorInflater.loadAnimator(getContext(), nextAnim);
        }
        if (animator == null) {
            final float from, to;
            if (enter) {
                from = getView().getWidth();
                to = 0;
            } else {
                from = 0;
                to = getView().getWidth();
            }
            animator = ObjectAnimator.ofFloat(getView(), "translationX", from, to);
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
        }
        return animator;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back cancels a running calibration instead of closing; when nothing is running, the
        // default back handling applies.
        Dialog dialog = new HiddenBarsDialog(getContext()) {
            @Override
            public void onBackPressed() {
                if (presenter != null && presenter.isCalibrating()) {
                    presenter.cancelCalibration();
                } else {
                    super.onBackPressed();
                }
            }
        };
        // Neither outside touches nor cancel close the dialog; outside taps are handled by the
        // touch listener in onCreateView instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        int navigationBarHeight = ViewFinder.getStatusBarHeight(getResources(), getActivity().getWindowManager());
        // Example: a 2340 px decor height minus 80 px gives screenHeight 2260.
        screenHeight = decorView.getHeight() - navigationBarHeight;
        screenWidth = decorView.getWidth();
        Window dialogWindow = getDialog().getWindow();
        // The dialog window is sized to that area only when the dialog has a window.
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.height = screenHeight;
            params.width = screenWidth;
            dialogWindow.setAttributes(params);
        }

        ViewGroup.LayoutParams layoutParams = backgroundLayout.getLayoutParams();
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
        int bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.calibration_tooltip_bottom_margin);
        // Example: anchorHeight 1800, anchorTop 200, margin 20 and bottomMargin 60 give height
        // 1520. anchorWidth 1080 and anchorLeft 0 give width 1040, with x 20 and y 220.
        this.tooltipHeight = anchorHeight - anchorTop - margin - bottomMargin;
        this.tooltipWidth = anchorWidth - anchorLeft - (margin * 2);
        this.tooltipX = anchorLeft + margin;
        this.tooltipY = anchorTop + margin;
        // Full-screen mode fills the screen with a solid colour and shows the tutorial state.
        // Otherwise the background takes the sensor-specific tooltip drawable at the tooltip
        // bounds.
        if (fullScreenMode) {
            layoutParams.height = screenHeight;
            layoutParams.width = screenWidth;
            backgroundLayout.setLayoutParams(layoutParams);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.calibration_bg));
            resetTooltip();
        } else {
            int background = presenter.getSensorType() == SensorType.USB ? R.drawable.calibration_tooltip_bg : R.drawable.calibration_tooltip_bg_center;
            backgroundLayout.setBackground(getResources().getDrawable(background));
            layoutParams.height = tooltipHeight;
            layoutParams.width = tooltipWidth;
            backgroundLayout.setLayoutParams(layoutParams);
            backgroundLayout.setX(tooltipX);
            backgroundLayout.setY(tooltipY);
        }
        ViewGroup.LayoutParams topLayoutLayoutParams = topLayout.getLayoutParams();
        // Both heights scale with tooltipHeight in either mode; 1520 gives 984 px here and 402 px
        // for the button below.
        topLayoutLayoutParams.height = (int) (tooltipHeight * 0.6477833f);
        topLayout.setLayoutParams(topLayoutLayoutParams);

        ViewGroup.LayoutParams learnHowToCalibrateButtonLayoutParams = learnHowToCalibrateButton.getLayoutParams();
        learnHowToCalibrateButtonLayoutParams.height = (int) (tooltipHeight * 0.26477832f);
        learnHowToCalibrateButton.setLayoutParams(learnHowToCalibrateButtonLayoutParams);
        learnHowToCalibrateButton.setBackgroundResource(R.drawable.grey_rounded_rectangle);

    }

    /**
     * Any earlier snackbar is dismissed so the field keeps only the latest one. backgroundColor
     * takes a drawable resource id, as callers pass, or -1 to keep the default, and length takes a
     * Snackbar duration constant. The cast requires the snackbar view to carry FrameLayout layout
     * params.
     */
    public static void showSnackbar(CalibrationDialogFragment dialog, int message, int backgroundColor, int length) {
        if (dialog.snackbar != null) {
            dialog.snackbar.dismiss();
        }
        dialog.snackbar = Snackbar.make(dialog.getView(), dialog.getString(message), length);
        ((FrameLayout.LayoutParams) dialog.snackbar.getView().getLayoutParams()).gravity = Gravity.TOP;
        if (backgroundColor != -1) {
            dialog.snackbar.getView().setBackgroundResource(backgroundColor);
        }
        dialog.snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The videos do not start here; each starts when its texture's surface becomes available.
        final View v = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_fragment_calibration, container, false);

        outsideLayout = v.findViewById(R.id.outsideLayout);
        backgroundLayout = v.findViewById(R.id.backgroundLayout);

        // A tap outside the tooltip, while it is not full screen, is passed on to showDisconnected().
        outsideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Rect outRect = new Rect();
                backgroundLayout.getGlobalVisibleRect(outRect);
                boolean tapOutside =
                        outsideTouchEnabled && !fullScreenMode && isCancelable() && !outRect.contains((int) motionEvent.getX(), (int) motionEvent.getY());
                if (tapOutside) {
                    showDisconnected();
                    return true;
                }
                return false;
            }
        });
        topLayout = v.findViewById(R.id.topLayout);
        bottomLayouts = v.findViewById(R.id.bottomLayouts);
        tooltipBottomLayout = v.findViewById(R.id.tooltipBottomLayout);
        fullScreenBottomLayouts = v.findViewById(R.id.fullScreenBottomLayouts);
        calibrationStartedLayout = v.findViewById(R.id.calibrationStartedLayout);
        tutorialAndVideoLayout = v.findViewById(R.id.tutorialAndVideoLayout);
        learnHowToCalibrateButton = v.findViewById(R.id.learnHowToCalibrate);
        learnHowToCalibrateButton.setOnClickListener(this);
        calibrationCancelledLayout = v.findViewById(R.id.calibrationCancelled);
        calibrationFinishedLayout = v.findViewById(R.id.calibrationFinished);
        supportLayout = v.findViewById(R.id.supportLayout);

        startStopButton = v.findViewById(R.id.btnStartStopCalibrate);
        startStopLayout = v.findViewById(R.id.layoutStartStopCalibration);

        descriptionText = v.findViewById(R.id.tvCalibrationDescription);
        descriptionText.setText(Html.fromHtml(getString(R.string.calibration_tooltip)));


        calibrationAnimation
                = v.findViewById(R.id.calibrationAnimationView);
        progressBar = v.findViewById(R.id.calibrationActionProgressBar);
        rippleAnimation = (RippleBackgroundAnimation)v.findViewById(R.id.rippleBackgroundAnimation);

        startStopLayout.setOnClickListener(this);
        v.findViewById(R.id.support).setOnClickListener(this);
        v.findViewById(R.id.calibrateAgain).setOnClickListener(this);
        v.findViewById(R.id.exit).setOnClickListener(this);
        v.findViewById(R.id.tutorials).setOnClickListener(this);
        // The ripple runs from creation; starting calibration or a reset clears it, and
        // resetTooltip restarts it after the full-screen growth ends.
        rippleAnimation.animateBackground();

        // USB sensors get the wired tutorial video and every other sensor type the wireless one;
        // the small video below uses the same rule.
        int tutorialVideoId = presenter.getSensorType() == SensorType.USB ? R.raw.calibration_tooltip_big :
                R.raw.calibration_wireless_tooltip_big;
        bigVideoTexture = v.findViewById(R.id.videoTutorialBig);
        bigVideoTexture.setSurfaceTextureListener(new VideoSurfaceListener(this, tutorialVideoId));

        ImageView smallVideoPlaceholder = v.findViewById(R.id.smallVideoPlaceHolder);
        smallVideoPlaceholder.setImageDrawable(getContext().getDrawable(R.drawable.calibration_tooltip_small_placeholder));


        final int smallTutorialId = presenter.getSensorType() == SensorType.USB ? R.raw.calibration_tooltip_small :
                R.raw.calibration_wireless_tooltip_small;
        smallVideoTexture = v.findViewById(R.id.videoTutorialSmall);
        smallVideoTexture.setSurfaceTextureListener(
                new TextureView.SurfaceTextureListener() {
                    // Wraps the current texture and is kept so it can be released when the texture
                    // is destroyed.
                    private Surface smallSurface;

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        // A new surface replaces any previous player: the old one is paused, reset
                        // and released before a fresh one is created.
                        if (smallVideoPlayer != null) {
                            smallVideoPlayer.pause();
                            smallVideoPlayer.reset();
                            smallVideoPlayer.release();
                            smallVideoPlayer = null;
                        }
                        // MediaPlayer.create returns null on failure, and no small video plays
                        // then.
                        smallVideoPlayer = MediaPlayer.create(getActivity(), smallTutorialId);
                        if (smallVideoPlayer != null) {
                            smallSurface = new Surface(surface);
                            smallVideoPlayer.setSurface(smallSurface);
                            smallVideoPlayer.setLooping(true);
                            // Muted and looping. Playback is requested now and again on prepare,
                            // and playSmallVideo skips the start if the player is already playing.
                            smallVideoPlayer.setVolume(0f, 0f);
                            smallVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                            smallVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    playSmallVideo();
                                }
                            });
                            playSmallVideo();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        if (smallVideoPlayer != null) {
                            // The player is detached before the Surface it draws to is released;
                            // the player itself lives on until onDestroy or the next available
                            // surface.
                            smallVideoPlayer.setSurface(null);
                        }
                        if (smallSurface != null) {
                            smallSurface.release();
                            smallSurface = null;
                        }
                        // Returning true tells TextureView to release the SurfaceTexture itself.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                }
        );


        return v;
    }

    /**
     * Starts only when a player exists, is not already playing, and the small texture is visible,
     * so repeated calls have no further effect.
     */
    public void playSmallVideo() {
        if (smallVideoPlayer != null
                && !smallVideoPlayer.isPlaying()
                && smallVideoTexture.getVisibility() == View.VISIBLE) {
            smallVideoPlayer.start();
        }
    }

    /**
     * Uses the same kind of checks, then calls presenter.startTooltip. That way startTooltip and
     * stopTooltip follow real play and pause changes.
     */
    public void playBigVideo() {
        if (bigVideoPlayer != null
                && !bigVideoPlayer.isPlaying()
                && tutorialAndVideoLayout.getVisibility() == View.VISIBLE) {
            bigVideoPlayer.start();
            presenter.startTooltip();
        }
    }

    /**
     * presenter.stopTooltip is called only when a playing video is actually paused.
     */
    public void pauseBigVideo() {
        if (bigVideoPlayer != null && bigVideoPlayer.isPlaying()) {
            bigVideoPlayer.pause();
            presenter.stopTooltip();
        }
    }

    public void pauseSmallVideo() {
        if (smallVideoPlayer != null && smallVideoPlayer.isPlaying()) {
            smallVideoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each player is paused, reset and released, and the field is cleared so the play and
        // pause helpers find null and do nothing.
        if (bigVideoPlayer != null) {
            bigVideoPlayer.pause();
            bigVideoPlayer.reset();
            bigVideoPlayer.release();
            bigVideoPlayer = null;
        }
        if (smallVideoPlayer != null) {
            smallVideoPlayer.pause();
            smallVideoPlayer.reset();
            smallVideoPlayer.release();
            smallVideoPlayer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only videos whose layouts are visible are paused; the helpers also check play state.
        if (tutorialAndVideoLayout.getVisibility() == View.VISIBLE) {
            pauseBigVideo();
        }
        if (tooltipBottomLayout.getVisibility() == View.VISIBLE) {
            pauseSmallVideo();
        }
        presenter.logCalibrationStopped();

        // Each registered listener gets the presenter's frame count. The set is then dropped, so
        // listeners must register again for a later dismissal.
        if (progressListeners != null) {
            for (CalibrationResultListener listener : progressListeners) {
                listener.onResult(presenter.getFrameCount());
            }
        }
        progressListeners = null;
    }

    @Override
    public void onPause() {
        // presenter may be null at this point. When it is present, logging, cancelling and
        // stopping all happen before the base onPause.
        if (presenter != null) {
            presenter.logCalibrationStopped();
            presenter.cancelIfCalibrating();
            presenter.onStop();
        }
        if (tutorialAndVideoLayout.getVisibility() == View.VISIBLE) {
            pauseBigVideo();
        }
        if (tooltipBottomLayout.getVisibility() == View.VISIBLE) {
            pauseSmallVideo();
        }
        // Dismissing here also removes an indefinite warning snackbar, which would not time out by
        // itself.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // On every resume stopScan runs before onStart, and only videos whose layouts are
            // visible resume.
            presenter.stopScan();
            presenter.onStart();
        }
        if (tutorialAndVideoLayout.getVisibility() == View.VISIBLE) {
            playBigVideo();
        }
        if (tooltipBottomLayout.getVisibility() == View.VISIBLE) {
            playSmallVideo();
        }
    }

    /**
     * Grows the background from its measured size to screenWidth by screenHeight and moves it to
     * (0, 0), all over 500 ms. Both update listeners write into the same LayoutParams object and
     * reapply it on each frame. The caller's listener is attached to the height animator, so its
     * start and end follow that animator.
     */
    public void animateToFullScreen(AnimatorListenerAdapter listener) {
        // Outside taps are switched off before the growth starts.
        outsideTouchEnabled = false;
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.calibration_bg));
        final ViewGroup.LayoutParams layoutParams = backgroundLayout.getLayoutParams();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(backgroundLayout.getMeasuredHeight(),
                screenHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                layoutParams.height = height;
                backgroundLayout.setLayoutParams(layoutParams);
            }
        });
        ValueAnimator widthAnimator = ValueAnimator.ofInt(backgroundLayout.getMeasuredWidth(),
                screenWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                layoutParams.width = width;
                backgroundLayout.setLayoutParams(layoutParams);
            }
        });
        backgroundLayout.animate().x(0).setDuration(500L).start();
        backgroundLayout.animate().y(0).setDuration(500L).start();
        widthAnimator.setDuration(500L);
        widthAnimator.start();
        heightAnimator.addListener(listener);
        heightAnimator.setDuration(500L);
        heightAnimator.start();

    }

    /**
     * Fades to alpha 0 over 500 ms with acceleration and hands the view to
     * HideViewAnimatorListener.
     */
    public static void fadeOut(View toFade) {
        toFade.animate()
                .alpha(0f)
                .setDuration(500L)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new HideViewAnimatorListener(toFade)).start();
    }

    public static void fadeIn(View showView) {
        // Alpha is forced to 0 first, so the fade starts from transparent even if the view was
        // already showing.
        showView.setAlpha(0f);
        showView.animate()
                .alpha(1f)
                .setDuration(500L)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new ShowViewAnimatorListener(showView)).start();
    }
}
