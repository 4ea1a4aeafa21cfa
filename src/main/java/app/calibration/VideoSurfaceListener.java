/*
 * Builds the fragment's big tutorial MediaPlayer when its TextureView surface becomes available
 * and stores it in the fragment's bigVideoPlayer field, releasing any earlier player first. It
 * scales the texture so the video keeps its ratio, centred in the view, and starts muted, looping
 * playback through the fragment's playBigVideo. When the texture is destroyed it detaches the
 * player and releases its own Surface.
 */
package app.calibration;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    final CalibrationDialogFragment fragment;
    final int resId;
    /**
     * Wraps the current texture and is kept so onSurfaceTextureDestroyed can release it.
     */
    private Surface videoSurface;

    public VideoSurfaceListener(CalibrationDialogFragment fragment, int resId) {
        this.fragment = fragment;
        this.resId = resId;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Any existing big player is paused, reset and released before a new one is created from
        // resId.
        if (fragment.bigVideoPlayer != null) {
            fragment.bigVideoPlayer.pause();
            fragment.bigVideoPlayer.reset();
            fragment.bigVideoPlayer.release();
            fragment.bigVideoPlayer = null;
        }
        // MediaPlayer.create returns null on failure, and nothing more happens then.
        fragment.bigVideoPlayer = MediaPlayer.create(fragment.getActivity(), resId);
        if (fragment.bigVideoPlayer != null) {
            videoSurface = new Surface(surface);
            fragment.bigVideoPlayer.setSurface(videoSurface);
            fragment.bigVideoPlayer.setLooping(true);
            // Sizing is posted to the texture view's thread and checks the player again, because
            // the player may have been released before the runnable runs.
            fragment.bigVideoTexture.post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.bigVideoPlayer != null) {
                        TextureView textureView = fragment.bigVideoTexture;
                        int videoWidth = fragment.bigVideoPlayer.getVideoWidth();
                        int videoHeight = fragment.bigVideoPlayer.getVideoHeight();
                        // The video is fitted inside the view at its own ratio. A 1920x1080 video
                        // (ratio 0.5625) in a 1000x1000 view gives h 562 and w 1777; since 1000 >
                        // 562, w becomes 1000, so the frame is 1000x562, shifted down (1000 - 562)
                        // / 2 = 219. In a 1000x400 view, h 562 is too tall, so h becomes 400, w
                        // stays 711 and the x shift is 144.
                        double aspectRatio = (double) videoHeight / videoWidth;
                        int viewWidth = textureView.getWidth();
                        int viewHeight = textureView.getHeight();
                        int h = (int) (viewWidth * aspectRatio);
                        int w = (int) (viewHeight / aspectRatio);
                        if (viewHeight > h) {
                            w = viewWidth;
                        } else {
                            h = viewHeight;
                        }
                        int startX = (viewWidth - w) / 2;
                        int startY = (viewHeight - h) / 2;
                        Matrix matrix = new Matrix();
                        textureView.getTransform(matrix);
                        // setScale replaces whatever getTransform returned, so the final matrix is
                        // only this scale followed by the centring shift.
                        matrix.setScale((float) w / viewWidth, (float) h / viewHeight);
                        matrix.postTranslate(startX, startY);
                        textureView.setTransform(matrix);
                    }
                }
            });
            fragment.bigVideoPlayer.setVolume(0f, 0f);
            fragment.bigVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            fragment.bigVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    fragment.playBigVideo();
                }
            });
            // MediaPlayer.create returns an already prepared player, so playback starts here.
            fragment.playBigVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before its Surface is released; the player itself stays in the
        // fragment until onDestroy or the next available surface.
        if (fragment.bigVideoPlayer != null) {
            fragment.bigVideoPlayer.setSurface(null);
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
