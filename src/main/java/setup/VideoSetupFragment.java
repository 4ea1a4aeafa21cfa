/*
 * Plays a muted, looping raw video in a TextureView and crossfades the title and description to
 * their alternative texts for part of each cycle. onCreateView sizes the view to the video's
 * aspect ratio after layout and builds the forward and backward fade sets. VideoSurfaceListener
 * creates the player once the surface exists, and VideoProgressRunnable starts the fade sets from
 * the playback position. onDestroy stops the player, the poller and every set.
 */
package setup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.io.IOException;

import app.base.BaseMvpFragment;

public class VideoSetupFragment extends BaseMvpFragment<SetupPresenter> {

    public static final int NO_FLAGS = 0;
    public TextureView videoView;
    /**
     * Created by VideoSurfaceListener when the surface becomes available; null before that and
     * after onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public TextView title;
    public TextView description;
    public TextView titlePlus;
    public TextView descriptionPlus;
    public AnimatorSet titleAnimator;
    public AnimatorSet descriptionAnimator;
    public AnimatorSet titleReverseAnimator;
    public AnimatorSet descriptionReverseAnimator;
    /**
     * Set by VideoPreparedListener; the poller keeps rescheduling only while this field is
     * non-null.
     */
    public Runnable progressChecker;
    public AnimatorSet forwardAnimator;
    public AnimatorSet backwardAnimator;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_page_1, container, false);
        videoView = root.findViewById(R.id.setupVideo);
        title = root.findViewById(R.id.title);
        description = root.findViewById(R.id.description);
        titlePlus = root.findViewById(R.id.title_plus);
        descriptionPlus = root.findViewById(R.id.description_plus);
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs only once; the size depends on the laid-out height, which is known only
                // after the first layout pass.
                videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = videoView.getHeight();
                MediaMetadataRetriever mmr =
                        new MediaMetadataRetriever();
                AssetFileDescriptor assetFileDescriptor =
                        getResources().openRawResourceFd(R.raw.setup_360);
                mmr.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The width and height are read as metadata strings and parsed; the retriever and
                // descriptor are closed before the sizes are used.
                int width =
                        Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height1 =
                        Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                try {
                    mmr.release();
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                float videoProportion =
                        (float) width / height1;
                // Keeps the video's aspect ratio at the laid-out height; e.g. a 640 by 360 video
                // in a 720 px tall view gives 1.777 * 720 = 1280 px wide.
                int calculatedWidth = (int) (videoProportion * height);
                videoView.setLayoutParams(new FrameLayout.LayoutParams(calculatedWidth, height));
            }
        });
        // The title fades out in 400 ms and the alternative title fades in over 500 ms, one after
        // the other, 900 ms in all.
        ObjectAnimator titleFadeOut = ObjectAnimator.ofFloat(title, "alpha", 1f, 0f).setDuration(400);
        ObjectAnimator titlePlusFadeIn = ObjectAnimator.ofFloat(titlePlus, "alpha", 0f, 1f).setDuration(500);
        titleAnimator = new AnimatorSet();
        titleAnimator.playSequentially(titleFadeOut, titlePlusFadeIn);

        ObjectAnimator descriptionFadeOut = ObjectAnimator.ofFloat(description, "alpha", 1f, 0f).setDuration(400);
        ObjectAnimator descriptionPlusFadeIn =
                ObjectAnimator.ofFloat(descriptionPlus, "alpha", 0f, 1f).setDuration(500);
        descriptionAnimator = new AnimatorSet();
        descriptionAnimator.playSequentially(descriptionFadeOut, descriptionPlusFadeIn);

        forwardAnimator = new AnimatorSet();
        // Title and description fade in parallel, so both pairs switch together.
        forwardAnimator.playTogether(titleAnimator, descriptionAnimator);

        // Explicit start values snap each view to the state the fade expects before it animates.
        ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(title, "alpha", 0f, 1f).setDuration(500);
        ObjectAnimator titlePlusFadeOut = ObjectAnimator.ofFloat(titlePlus, "alpha", 1f, 0f).setDuration(400);
        titleReverseAnimator = new AnimatorSet();
        // The reverse fades the alternative text out first and then brings the original back.
        titleReverseAnimator.playSequentially(titlePlusFadeOut, titleFadeIn);

        ObjectAnimator descriptionFadeIn = ObjectAnimator.ofFloat(description, "alpha", 0f, 1f).setDuration(500);
        ObjectAnimator descriptionPlusFadeOut =
                ObjectAnimator.ofFloat(descriptionPlus, "alpha", 1f, 0f).setDuration(400);
        descriptionReverseAnimator = new AnimatorSet();
        descriptionReverseAnimator.playSequentially(descriptionPlusFadeOut, descriptionFadeIn);

        backwardAnimator = new AnimatorSet();
        backwardAnimator.playTogether(titleReverseAnimator, descriptionReverseAnimator);

        // Playback waits for this listener, which runs once the TextureView's surface exists.
        videoView.setSurfaceTextureListener(new VideoSurfaceListener(this));
        return root;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // The player is reset and released, then cleared, so the poller's null check stops it.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressChecker != null) {
            // The pending poll is removed and the field cleared, so a poll already running will
            // not reschedule.
            videoView.removeCallbacks(progressChecker);
            progressChecker = null;
        }
        // The four child sets are cleaned first and the two parent sets after; listeners are
        // removed so later end callbacks do nothing.
        if (titleAnimator != null) {
            if (titleAnimator.isRunning()) {
                titleAnimator.cancel();
            }
            titleAnimator.removeAllListeners();
            titleAnimator = null;
        }
        if (descriptionAnimator != null) {
            if (descriptionAnimator.isRunning()) {
                descriptionAnimator.cancel();
            }
            descriptionAnimator.removeAllListeners();
            descriptionAnimator = null;
        }
        if (titleReverseAnimator != null) {
            if (titleReverseAnimator.isRunning()) {
                titleReverseAnimator.cancel();
            }
            titleReverseAnimator.removeAllListeners();
            titleReverseAnimator = null;
        }
        if (descriptionReverseAnimator != null) {
            if (descriptionReverseAnimator.isRunning()) {
                descriptionReverseAnimator.cancel();
            }
            descriptionReverseAnimator.removeAllListeners();
            descriptionReverseAnimator = null;
        }
        if (forwardAnimator != null) {
            if (forwardAnimator.isRunning()) {
                forwardAnimator.cancel();
            }
            forwardAnimator.removeAllListeners();
            forwardAnimator = null;
        }
        if (backwardAnimator != null) {
            if (backwardAnimator.isRunning()) {
                backwardAnimator.cancel();
            }
            backwardAnimator.removeAllListeners();
            backwardAnimator = null;
        }
        // The parent's destroy runs after all cleanup here.
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only tracks the screen; playback and fades are not tied to visibility.
        if (isVisibleToUser) {
            SetupPresenter presenter =
                    getParentFragment() != null ? ((SetupPagerFragment) getParentFragment())
                            .presenter : null;
            if (presenter != null) {
                presenter.trackScreen(getClass().getCanonicalName());
            }
        }
    }
}
