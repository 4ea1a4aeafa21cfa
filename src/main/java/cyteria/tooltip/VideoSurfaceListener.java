/*
 * Creates the tooltip page's MediaPlayer once the TextureView has a surface and detaches it when
 * the surface goes away. The player is stored on the fragment, which uses videoReady and the
 * visibility hint to decide when to start or pause it.
 */
package cyteria.tooltip;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final TooltipPageFragment fragment;

    /**
     * Wraps the texture for the player; released when the texture is destroyed.
     */
    private Surface videoSurface;

    public VideoSurfaceListener(TooltipPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A player left from an earlier surface is released before a new one is made for this
        // texture.
        if (fragment.mediaPlayer != null) {
            fragment.mediaPlayer.pause();
            fragment.mediaPlayer.reset();
            fragment.mediaPlayer.release();
            fragment.mediaPlayer = null;
        }
        fragment.mediaPlayer = MediaPlayer.create(fragment.getActivity(), fragment.presenter.getVideoResId());
        videoSurface = new Surface(surface);
        fragment.mediaPlayer.setSurface(videoSurface);
        // Muted, looping and scaled to fit the view.
        fragment.mediaPlayer.setVolume(0, 0);
        fragment.mediaPlayer.setLooping(true);
        fragment.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                // Playback starts here only on a visible page; hidden pages wait for the
                // fragment's visibility hint.
                fragment.videoReady = true;
                if (fragment.getUserVisibleHint()) {
                    player.start();
                }
            }
        };
        fragment.mediaPlayer.setOnPreparedListener(preparedListener);
        // create() returns a prepared player, so the listener is also run at once.
        preparedListener.onPrepared(fragment.mediaPlayer);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (fragment.mediaPlayer != null) {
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
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
