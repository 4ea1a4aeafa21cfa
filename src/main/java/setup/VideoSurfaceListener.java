/*
 * Ties the video player's lifetime to the TextureView's surface. Each time a surface becomes
 * available, any earlier player and poller are torn down, and a new muted, looping player renders
 * into a Surface wrapped around the texture. Playback then starts through VideoPreparedListener.
 * When the surface is destroyed, the player is detached and the wrapper released; the player
 * itself is released only by the fragment or by the next available surface.
 */
package setup;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final VideoSetupFragment fragment;

    /**
     * Wraps the current SurfaceTexture; created in onSurfaceTextureAvailable and released in
     * onSurfaceTextureDestroyed.
     */
    private Surface videoSurface;

    public VideoSurfaceListener(final VideoSetupFragment videoSetupFragment) {
        this.fragment = videoSetupFragment;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // A surface can become available again after being destroyed; the old player is released
        // so only one player exists per fragment.
        if (fragment.mediaPlayer != null) {
            fragment.mediaPlayer.pause();
            fragment.mediaPlayer.reset();
            fragment.mediaPlayer.release();
            fragment.mediaPlayer = null;
        }
        if (fragment.progressChecker != null) {
            fragment.videoView.removeCallbacks(fragment.progressChecker);
            fragment.progressChecker = null;
        }
        fragment.mediaPlayer = MediaPlayer.create(fragment.getActivity(), R.raw.setup_360);
        videoSurface = new Surface(surface);
        fragment.mediaPlayer.setSurface(videoSurface);
        // Looping makes the playback position wrap, which the poller relies on to swap the texts
        // back each cycle.
        fragment.mediaPlayer.setLooping(true);
        // Zero on both channels mutes the video.
        fragment.mediaPlayer.setVolume(0, 0);
        // Stretches the frames to the surface; the fragment's width calculation keeps the aspect
        // ratio.
        fragment.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // MediaPlayer.create returns a player that is already prepared, so playback is started
        // here rather than from an OnPreparedListener, which would never be called.
        new VideoPreparedListener(this).onPrepared(fragment.mediaPlayer);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        if (fragment.mediaPlayer != null) {
            // The player is detached before its Surface is released, so it has no released target
            // to draw into.
            fragment.mediaPlayer.setSurface(null);
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

    }
}
