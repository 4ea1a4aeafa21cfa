/*
 * Shows the calibration intro as a full-window dialog fragment that starts as a tooltip card and
 * can expand to full screen. onActivityCreated sizes the window, then lays out either the
 * collapsed tooltip or the expanded first step. Start and learn-how call expandDialog, which
 * animates the card to screen size; RevealAnimatorListener then swaps the bottom layouts. Each
 * TextureView gets a MediaPlayer when its surface appears, and the visible bottom layout decides
 * which one plays. The players are released in onDestroy.
 */
package app.calibration2;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import app.base.BaseMvpDialogFragment;
import app.calibration.CalibrationDialogFragment.CalibrationResultListener;
import app.calibration.ResumeAwareHost;
import app.collections.ViewFinder;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RippleBackgroundAnimation;

import java.io.IOException;
import java.util.HashSet;

public class CalibrationIntroDialog extends BaseMvpDialogFragment<CalibrationIntroContract> implements CalibrationIntroContract.ViewCallbacks, View.OnClickListener, ResumeAwareHost {

    //Views
    public TextureView bigVideoView;
    public TextureView smallVideoView;
    public ConstraintLayout topLayout;
    public View backgroundLayout;
    public TextView startStopButton;
    public TextView descriptionText;
    public TextView titleText;
    public View learnHowButton;
    public View outsideLayout;
    public View supportLayout;
    public View bottomLayouts;
    public View tooltipBottomLayout;
    public View fullScreenBottomLayouts;
    public View closeButton;
    public RippleBackgroundAnimation rippleAnimation;

    //Dialog state
    public MediaPlayer bigVideoPlayer;
    public MediaPlayer smallVideoPlayer;
    private Surface bigVideoSurface;
    private Surface smallVideoSurface;
    public HashSet<CalibrationResultListener> dismissListeners;
    /**
     * The sentinel -1 means the step-one video's duration has not been read yet; getVideoDuration
     * fills it in on its first call.
     */
    public long cachedVideoDuration = -1;
    /**
     * Becomes true when the expand animation ends; if it is already true at onActivityCreated, the
     * dialog opens expanded. It picks the branch taken in onActivityCreated, expandDialog and
     * onClick.
     */
    public boolean isExpanded = false;
    /**
     * Cleared when expandDialog starts animating, so taps outside the card stop dismissing it even
     * before isExpanded flips.
     */
    public boolean outsideTouchEnabled = true;
    /**
     * The decor height minus the navigation bar, and the decor width, captured in
     * onActivityCreated; the card grows to this size when it expands.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * These bounds frame the collapsed tooltip; this class only reads them, to derive the tooltip
     * fields below.
     */
    public int leftBound;
    public int rightBound;
    public int topBound;
    public int bottomBound;
    /**
     * Tooltip card size and position, computed from the bounds and two margins in
     * onActivityCreated.
     */
    public int tooltipHeight;
    public int tooltipWidth;
    public int tooltipX;
    public int tooltipY;

    @Override
    public final void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onStart();
        }
        if (this.fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            this.resumeBigVideo();
        }
        if (this.tooltipBottomLayout.getVisibility() == View.VISIBLE) {
            MediaPlayer videoPlayer = this.smallVideoPlayer;
            if (videoPlayer != null && !videoPlayer.isPlaying() && this.smallVideoView.getVisibility() == View.VISIBLE) {
                this.smallVideoPlayer.start();
            }
        }
    }

    @Override
    public final void onPause() {
        if (this.presenter != null) {
            this.presenter.onStop();
        }
        if (this.fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            this.pauseBigVideo();
        }
        if (this.tooltipBottomLayout.getVisibility() == View.VISIBLE) {
            this.pauseSmallVideo();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.bigVideoPlayer != null) {
            this.bigVideoPlayer.pause();
            this.bigVideoPlayer.reset();
            this.bigVideoPlayer.release();
            this.bigVideoPlayer = null;
        }
        if (this.smallVideoPlayer != null) {
            this.smallVideoPlayer.pause();
            this.smallVideoPlayer.reset();
            this.smallVideoPlayer.release();
            this.smallVideoPlayer = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new ScreenDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "ObsoleteSdkInt"})
    public final View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_calibration_intro, c, false);
        this.outsideLayout = rootView.findViewById(R.id.outsideLayout);
        this.backgroundLayout = rootView.findViewById(R.id.backgroundLayout);
        this.outsideLayout.setOnTouchListener((v, event) -> {
            Rect r = new Rect();
            backgroundLayout.getGlobalVisibleRect(r);
            // r is the card's visible rect, so only touches beyond the card count. isExpanded and
            // outsideTouchEnabled keep an expanded or expanding card open. isCancelable is the
            // fragment's own flag, not the Dialog's.
            if (outsideTouchEnabled && !isExpanded && isCancelable() && !r.contains((int) event.getX(), (int) event.getY())) {
                // The dismiss is posted rather than run at once; returning true consumes this
                // touch.
                dismissSafely();
                return true;
            }
            return false;
        });
        //Top layout
        this.topLayout = rootView.findViewById(R.id.topLayout);
        this.bottomLayouts = rootView.findViewById(R.id.bottomLayouts);
        this.tooltipBottomLayout = rootView.findViewById(R.id.tooltipBottomLayout);
        this.fullScreenBottomLayouts = rootView.findViewById(R.id.fullScreenBottomLayouts);
        this.learnHowButton = rootView.findViewById(R.id.learnHowToCalibrate);
        this.closeButton = rootView.findViewById(R.id.close);

        this.learnHowButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.supportLayout = rootView.findViewById(R.id.supportLayout);

        //Center Layout
        this.startStopButton = rootView.findViewById(R.id.btnStartStopCalibrate);
        this.descriptionText = rootView.findViewById(R.id.tvCalibrationDescription);
        this.rippleAnimation = rootView.findViewById(R.id.rippleBackgroundAnimation);
        this.titleText = rootView.findViewById(R.id.title);

        this.startStopButton.setOnClickListener(this);
        rootView.findViewById(R.id.support).setOnClickListener(this);

        //Video
        this.bigVideoView = rootView.findViewById(R.id.videoTutorialBig);
        // VideoSurfaceListener, below, manages the big view's player.
        this.bigVideoView.setSurfaceTextureListener(new VideoSurfaceListener(this));
        ImageView placeHolder = rootView.findViewById(R.id.smallVideoPlaceHolder);
        placeHolder.setImageDrawable(getContext().getDrawable(R.drawable.calibration_tooltip_small_placeholder));
        this.smallVideoView = rootView.findViewById(R.id.videoTutorialSmall);
        // The small view's player is rebuilt each time its surface becomes available and plays the
        // tooltip video, looping and muted.
        this.smallVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Any player left from an earlier surface is dropped first, so at most one small
                // player exists.
                if (smallVideoPlayer != null) {
                    smallVideoPlayer.pause();
                    smallVideoPlayer.reset();
                    smallVideoPlayer.release();
                    smallVideoPlayer = null;
                }
                smallVideoPlayer = MediaPlayer.create(getActivity(), R.raw.calibration_wireless_tooltip_small);
                // MediaPlayer.create returns null when it fails; the small view then shows
                // nothing.
                if (smallVideoPlayer != null) {
                    smallVideoSurface = new Surface(surfaceTexture);
                    smallVideoPlayer.setSurface(smallVideoSurface);
                    smallVideoPlayer.setLooping(true);
                    // Muted and looping. MediaPlayer.create returns an already prepared player, so
                    // playback starts here, and only while the small view is visible.
                    smallVideoPlayer.setVolume(0f, 0f);
                    smallVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    // A second route to start; the isPlaying check prevents a double start.
                    smallVideoPlayer.setOnPreparedListener(mediaPlayer -> {
                        if (smallVideoPlayer != null && !smallVideoPlayer.isPlaying() && smallVideoView.getVisibility() == View.VISIBLE) {
                            smallVideoPlayer.start();
                        }
                    });
                    if (smallVideoView.getVisibility() == View.VISIBLE) {
                        smallVideoPlayer.start();
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (smallVideoPlayer != null) {
                    smallVideoPlayer.setSurface(null);
                }
                if (smallVideoSurface != null) {
                    smallVideoSurface.release();
                    smallVideoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        return rootView;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getActivity().getWindow().getDecorView();
        // For example, a 2340-pixel decor view with a 132-pixel navigation bar gives screenHeight
        // 2208.
        screenHeight = rootView.getHeight() - ViewFinder.getNavigationBarHeight(getResources(), getActivity().getWindowManager());
        screenWidth = rootView.getWidth();

        Window window = getDialog().getWindow();
        if (null != window) {
            // set layout size
            WindowManager.LayoutParams p = window.getAttributes();
            p.height = screenHeight;
            p.width = screenWidth;
            window.setAttributes(p);
        }

        ViewGroup.LayoutParams layoutParams = this.backgroundLayout.getLayoutParams();

        int tooltipMargin = getContext().getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
        int tooltipBottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.calibration_tooltip_bottom_margin);

        // Worked example: bounds left 0, right 1080, top 200 and bottom 1000, with margins 24 and
        // 40, give height 800-24-40 = 736, width 1080-48 = 1032, x 24 and y 224.
        tooltipHeight = (bottomBound - topBound) - tooltipMargin - tooltipBottomMargin;
        tooltipWidth = (rightBound - leftBound) - (2 * tooltipMargin);
        tooltipX = leftBound + tooltipMargin;
        tooltipY = topBound + tooltipMargin;

        // When already expanded, the card is sized to the screen and step one is shown;
        // expandDialog then takes its branch with no animation.
        if (this.isExpanded) {
            layoutParams.height = screenHeight;
            layoutParams.width = screenWidth;
            this.backgroundLayout.setLayoutParams(layoutParams);
            this.showFirstStep();
            this.expandDialog();
        } else {
            // When collapsed, the close button is hidden, the ripple runs, the tooltip texts are
            // set and the card sits at the tooltip position.
            this.closeButton.setVisibility(View.INVISIBLE);
            this.rippleAnimation.animateBackground();
            this.titleText.setText(R.string.title_calibration);
            this.descriptionText.setText(Html.fromHtml(getString(R.string.calibration_tooltip)));
            this.startStopButton.setText(R.string.start_calibration);
            this.backgroundLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.calibration_tooltip_bg_center, getContext().getTheme()));
            layoutParams.height = tooltipHeight;
            layoutParams.width = tooltipWidth;
            this.backgroundLayout.setLayoutParams(layoutParams);
            this.backgroundLayout.setX(tooltipX);
            this.backgroundLayout.setY(tooltipY);
        }


        layoutParams = this.learnHowButton.getLayoutParams();
        // The button height scales with the tooltip, for example 736 * 0.26477832 = 194.88,
        // truncated to 194.
        layoutParams.height = (int) (tooltipHeight * 0.26477832f);
        this.learnHowButton.setLayoutParams(layoutParams);
        this.learnHowButton.setBackgroundResource(R.drawable.grey_rounded_rectangle);
        this.updateTopLayout(this.isExpanded);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            this.pauseBigVideo();
        }
        if (this.tooltipBottomLayout.getVisibility() == View.VISIBLE) {
            this.pauseSmallVideo();
        }
        if (this.dismissListeners != null) {
            for (CalibrationResultListener listener : dismissListeners) {
                listener.onResult(0);
            }
        }
        this.dismissListeners = null;
    }

    public final void pauseSmallVideo() {
        // Acts only on a playing player; the presenter is not told about the small video.
        if (this.smallVideoPlayer != null && this.smallVideoPlayer.isPlaying()) {
            this.smallVideoPlayer.pause();
        }
    }

    public final void pauseBigVideo() {
        // The presenter is told only when a playing video actually pauses, so repeated calls send
        // a single notification.
        if (this.bigVideoPlayer != null && this.bigVideoPlayer.isPlaying()) {
            this.bigVideoPlayer.pause();
            this.presenter.notifyVideoPaused();
        }
    }

    public final void resumeBigVideo() {
        // Starts only when the video is not already playing and the full-screen layout is visible,
        // so the big video never runs in tooltip mode and the presenter hears only real starts.
        if (this.bigVideoPlayer != null && !this.bigVideoPlayer.isPlaying() && this.fullScreenBottomLayouts.getVisibility() == View.VISIBLE) {
            this.bigVideoPlayer.start();
            this.presenter.notifyVideoStarted();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public final void showFirstStep() {
        this.rippleAnimation.clear();
        if (this.presenter.isDeviceConnected()) {
            this.closeButton.setVisibility(View.VISIBLE);
        }
        this.titleText.setText(R.string.title_calibration_step1);
        final String htmlDescription = this.getString(R.string.calibration_desc_step1);
        // FROM_HTML_MODE_LEGACY parses the same way as the one-argument form used below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.descriptionText.setText(Html.fromHtml(htmlDescription, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            this.descriptionText.setText(Html.fromHtml(htmlDescription));
        }
        this.startStopButton.setText(R.string.next_step);
        this.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.calibration_bg));
    }

    public final void expandDialog() {
        // When already expanded, the layouts are swapped at once with no animation and the big
        // video starts.
        if (this.isExpanded) {
            this.startStopButton.setEnabled(true);
            this.pauseSmallVideo();
            this.tooltipBottomLayout.setVisibility(View.GONE);
            this.topLayout.setVisibility(View.VISIBLE);
            this.supportLayout.setVisibility(View.VISIBLE);
            this.fullScreenBottomLayouts.setVisibility(View.VISIBLE);
            this.resumeBigVideo();
        } else {
            // When collapsed, the card animates from its measured size to the screen size, and to
            // position 0,0, over 500 ms.
            AnimatorListenerAdapter revealAnimatorListener = new RevealAnimatorListener(this);
            // Outside taps are blocked from the first frame, while isExpanded flips only when the
            // animation ends.
            this.outsideTouchEnabled = false;
            this.showFirstStep();
            // Both update listeners share this one LayoutParams, so each frame's setLayoutParams
            // carries the latest height and width together.
            ViewGroup.LayoutParams layoutParams = this.backgroundLayout.getLayoutParams();
            ValueAnimator yAnimation = ValueAnimator.ofInt(this.backgroundLayout.getMeasuredHeight(), this.screenHeight);
            yAnimation.addUpdateListener(new HeightUpdateListener(this, layoutParams));
            ValueAnimator xAnimation = ValueAnimator.ofInt(this.backgroundLayout.getMeasuredWidth(), this.screenWidth);
            xAnimation.addUpdateListener(new WidthUpdateListener(this, layoutParams));
            this.backgroundLayout.animate().x(0).setDuration(500).start();
            this.backgroundLayout.animate().y(0).setDuration(500).start();
            xAnimation.setDuration(500);
            xAnimation.start();
            // The reveal listener sits on the height animator only, so its start and end callbacks
            // fire once each.
            yAnimation.addListener(revealAnimatorListener);
            yAnimation.setDuration(500);
            yAnimation.start();
        }
    }

    /**
     * Resizes the top layout and reattaches the top edge of buttonsLayout: to buttonsGuideline
     * when expanded, to titleGuideline when collapsed. For example, a collapsed height of 736 *
     * 0.6477833 = 476.77 truncates to 476.
     */
    public final void updateTopLayout(boolean isExpanded) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the layout's other constraints; the old top constraint must be cleared
        // before the new one is connected.
        constraintSet.clone(this.topLayout);
        final float height = isExpanded ? this.screenHeight : (this.tooltipHeight * 0.6477833f);
        ViewGroup.LayoutParams topLayoutParams = this.topLayout.getLayoutParams();
        topLayoutParams.height = (int) height;
        this.topLayout.setLayoutParams(topLayoutParams);
        constraintSet.clear(R.id.buttonsLayout, ConstraintSet.TOP);
        if (isExpanded) {
            constraintSet.connect(R.id.buttonsLayout, ConstraintSet.TOP, R.id.buttonsGuideline, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(R.id.buttonsLayout, ConstraintSet.TOP, R.id.titleGuideline, ConstraintSet.BOTTOM);
        }
        constraintSet.applyTo(this.topLayout);
    }

    @Override
    public final void registerCallback(CalibrationResultListener callback) {
        if (this.dismissListeners == null) {
            this.dismissListeners = new HashSet<>();
        }
        this.dismissListeners.add(callback);
    }

    @Override
    public final void dismissSafely() {
        this.outsideLayout.post(new DismissRunnable(this));
    }

    @Override
    public final long getVideoDuration() {
        long videoDuration;
        if (this.cachedVideoDuration == -1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.calibration_wireless_step1));
            videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // release declares IOException, hence the catch; the duration has already been read by
            // then.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.cachedVideoDuration = videoDuration;
        } else {
            videoDuration = this.cachedVideoDuration;
        }
        return videoDuration;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = super.onCreateAnimator(transit, enter, nextAnim);
        if (nextAnim > 0 && anim == null) {
            anim = AnimatorInflater.loadAnimator(getContext(), nextAnim);
        }
        if (anim == null) {
            final float width = this.getView().getWidth();
            float start = width;
            float end = 0;
            if (!enter) {
                start = 0;
                end = width;
            }
            anim = ObjectAnimator.ofFloat(this.getView(), "translationX", start, end);
            anim.setDuration(200);
            anim.setInterpolator(new LinearInterpolator());
        }
        return anim;
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btnStartStopCalibrate) {
            if (this.isExpanded) {
                this.pauseBigVideo();
                this.presenter.startCalibration(new IntroVideoResumeListener(this));
            } else {
                this.expandDialog();
            }
        } else if (id == R.id.support) {
            this.pauseBigVideo();
            // Support pauses the big video; the listener handed to the presenter resumes it when
            // called.
            this.presenter.setDismissListener(dialog -> resumeBigVideo());
        } else if (id == R.id.exit || id == R.id.close) {
            this.dismiss();
        } else if (id == R.id.learnHowToCalibrate) {
            this.expandDialog();
        }
    }

    /**
     * Adds nothing to HiddenBarsDialog; onCreateDialog creates it.
     */
    public static final class ScreenDialog extends HiddenBarsDialog {
        public ScreenDialog(Context c) {
            super(c);
        }
    }

    /**
     * Ties the big tutorial player to bigVideoView's surface in the same way as the small view's
     * listener, and also fits the video to the view's aspect ratio.
     */
    private final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
        private final CalibrationIntroDialog dialog;

        VideoSurfaceListener(@NonNull CalibrationIntroDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Any earlier player is discarded, so a recreated surface gets a fresh one.
            if (this.dialog.bigVideoPlayer != null) {
                this.dialog.bigVideoPlayer.pause();
                this.dialog.bigVideoPlayer.reset();
                this.dialog.bigVideoPlayer.release();
                this.dialog.bigVideoPlayer = null;
            }
            this.dialog.bigVideoPlayer = MediaPlayer.create(this.dialog.getActivity(), R.raw.calibration_wireless_step1);
            // If create fails, the field stays null and nothing plays. Otherwise playback still
            // waits for resumeBigVideo to find the full-screen layout visible, so in tooltip mode
            // the player stays paused.
            if (this.dialog.bigVideoPlayer != null) {
                this.dialog.bigVideoSurface = new Surface(surfaceTexture);
                this.dialog.bigVideoPlayer.setSurface(this.dialog.bigVideoSurface);
                this.dialog.bigVideoPlayer.setLooping(true);
                // Scaling is posted so it runs after this callback and reads the view's and the
                // video's sizes then.
                this.dialog.bigVideoView.post(new VideoScaleRunnable(this));
                this.dialog.bigVideoPlayer.setVolume(0f, 0f);
                this.dialog.bigVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                this.dialog.bigVideoPlayer.setOnPreparedListener(new VideoPreparedListener(this));
                // MediaPlayer.create returns an already prepared player, so playback starts here.
                this.dialog.resumeBigVideo();
            }
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (this.dialog.bigVideoPlayer != null) {
                this.dialog.bigVideoPlayer.setSurface(null);
            }
            if (this.dialog.bigVideoSurface != null) {
                this.dialog.bigVideoSurface.release();
                this.dialog.bigVideoSurface = null;
            }
            return true;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        /**
         * Scales the texture so the video keeps its aspect ratio and is centred in the view.
         */
        private final class VideoScaleRunnable implements Runnable {

            private final VideoSurfaceListener listener;

            VideoScaleRunnable(@NonNull VideoSurfaceListener listener) {
                this.listener = listener;
            }

            @Override
            public final void run() {
                if (this.listener.dialog.bigVideoPlayer != null) {
                    final TextureView video = this.listener.dialog.bigVideoView;
                    final int videoWidth = this.listener.dialog.bigVideoPlayer.getVideoWidth();
                    final int videoHeight = this.listener.dialog.bigVideoPlayer.getVideoHeight();

                    final int maxWidth = video.getWidth();
                    final int maxHeight = video.getHeight();
                    // Worked example: a 1080x1920 view with a 1920x1080 video gives ratio 0.5625
                    // and scaledHeight 607.
                    final double videoRatio = (double) videoHeight / videoWidth;
                    int scaledHeight = (int) (maxWidth * videoRatio);
                    int scaledWidth;
                    // Continuing the example, 1920 > 607, so the width fits: the content becomes
                    // 1080x607 and moves down (1920-607)/2 = 656. A 1080x600 view gives 607, which
                    // is not below 600, so the height fits: the width becomes 600/0.5625 = 1066,
                    // shifted right (1080-1066)/2 = 7.
                    if (maxHeight > scaledHeight) {
                        // fit to width
                        scaledWidth = maxWidth;
                    } else {
                        // fit to height
                        scaledWidth = (int) (maxHeight / videoRatio);
                        scaledHeight = maxHeight;
                    }
                    int dx = (maxWidth - scaledWidth) / 2;
                    int dy = (maxHeight - scaledHeight) / 2;
                    Matrix transform = new Matrix();
                    video.getTransform(transform);
                    // setScale replaces whatever getTransform returned. The factors are relative
                    // to the view size because the texture is drawn stretched to fill the view.
                    transform.setScale((float) scaledWidth / maxWidth, (float) scaledHeight / maxHeight);
                    transform.postTranslate(dx, dy);
                    video.setTransform(transform);
                }
            }
        }

        private final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

            private final VideoSurfaceListener listener;

            VideoPreparedListener(@NonNull VideoSurfaceListener listener) {
                this.listener = listener;
            }

            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                this.listener.dialog.resumeBigVideo();
            }
        }
    }
}
