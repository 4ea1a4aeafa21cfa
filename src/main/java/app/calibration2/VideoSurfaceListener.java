/*
 * Ties the tutorial video player's life to the TextureView's surface. When a surface appears, it
 * replaces any player on the fragment with a new looping, muted one that draws into that surface,
 * schedules the letterbox scaling and starts playback. When the surface goes away, it detaches the
 * player and frees the wrapping Surface. The player lives in the fragment's mediaPlayer field,
 * which the fragment also pauses, resumes and releases.
 */
package app.calibration2;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    private static final int ZERO = 0;
    public final WirelessCalibrationFragment fragment;
    /**
     * Wrapper around the current SurfaceTexture, kept so it can be released when that texture is
     * destroyed.
     */
    private Surface videoSurface;

    public VideoSurfaceListener(final WirelessCalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // Any earlier player is torn down first, so the fragment holds a single player at a time.
        if (fragment.mediaPlayer != null) {
            fragment.mediaPlayer.pause();
            fragment.mediaPlayer.reset();
            fragment.mediaPlayer.release();
            fragment.mediaPlayer = null;
        }
        fragment.mediaPlayer = MediaPlayer.create(fragment.getActivity(), R.raw.calibration_wireless_step2);

        // MediaPlayer.create returns null on failure, which leaves the field null so the
        // fragment's playback helpers skip the video.
        if (fragment.mediaPlayer != null) {
            videoSurface = new Surface(surface);
            fragment.mediaPlayer.setSurface(videoSurface);
            fragment.mediaPlayer.setLooping(true);

            // Posted so the scaling runs after the view has been laid out and has a real size.
            fragment.videoTutorialView.post(new VideoScaleRunnable(this));

            fragment.mediaPlayer.setVolume(ZERO, ZERO);
            fragment.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            fragment.mediaPlayer.setOnPreparedListener(new PlaybackStartListener(this));
            // MediaPlayer.create returns an already prepared player, so playback starts here.
            fragment.resumePlayback();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        if (fragment.mediaPlayer != null) {
            // The player is kept but detached, so it stops drawing into the texture that is about
            // to be destroyed.
            fragment.mediaPlayer.setSurface(null);
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {}

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {}
}
