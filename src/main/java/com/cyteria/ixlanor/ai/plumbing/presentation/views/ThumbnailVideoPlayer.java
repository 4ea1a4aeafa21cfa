/*
 * Video view that starts a MediaPlayer on a TextureView only when four conditions hold together,
 * and covers it with a thumbnail until playback has really moved. Both the prepared callback and
 * the surface-available callback call startPlayback, so whichever arrives last starts playback.
 * Losing the surface pauses the player and shows the thumbnail again.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * A RelativeLayout which shows a thumbnail image on top of a video
 * until the video playback has started.
 */
public class ThumbnailVideoPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public TextureView textureView;
    public ImageView thumbnailView;

    public int videoResourceId = -1;
    public MediaPlayer mediaPlayer;
    public SurfaceTexture surfaceTexture;
    private Surface playerSurface;
    public boolean prepared = false;
    public boolean surfaceAvailable = false;

    public ThumbnailVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated here, after super, so textureView and thumbnailView stay null
        // until inflation finishes.
        View thumbnailVideoPlayer = inflate(getContext(), R.layout.thumbnail_video_player, this);

        textureView = thumbnailVideoPlayer.findViewById(R.id.ivWallEducationTextureView);
        textureView.setSurfaceTextureListener(this);
        thumbnailView = thumbnailVideoPlayer.findViewById(R.id.ivWallEducationImgThumbnail);
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        prepared = true;
        startPlayback();
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceAvailable = true;
        this.surfaceTexture = surface;
        startPlayback();
    }

    public boolean shouldPlay;
    public final void startPlayback() {
        // mediaPlayer and shouldPlay are public fields this class never assigns; if they are set
        // after both callbacks, startPlayback has to be called again.
        if (mediaPlayer == null || !surfaceAvailable || !prepared || !shouldPlay) {
            return;
        }

        // Create a surface from the provided SurfaceTexture and bind it to the MediaPlayer.
        Surface surface = new Surface(surfaceTexture);
        // A new Surface is created on every start; the previous one is released once replaced.
        mediaPlayer.setSurface(surface);
        if (playerSurface != null) {
            playerSurface.release();
        }
        playerSurface = surface;

        // Start playback.
        long startPosition = Math.max(0, mediaPlayer.getCurrentPosition());
        mediaPlayer.start();

        // Hide the thumbnail once playback has advanced past the threshold.
        final long threshold = 500;
        // Polls every 100 ms and hides the thumbnail only once the player is playing and more than
        // 500 ms past startPosition. Example: from 0, a read of 450 reposts and a read of 520
        // hides it. Polling stops only when mediaPlayer is null or the thumbnail is hidden.
        textureView.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    if (!shouldPlay || !mediaPlayer.isPlaying() || currentPosition - startPosition <= threshold) {
                        textureView.postDelayed(this, 100);
                    } else {
                        thumbnailView.setVisibility(INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null && prepared) {
            if ( mediaPlayer.isPlaying() ) {
                mediaPlayer.pause();
            }
        }
        thumbnailView.setVisibility(VISIBLE);
        // Clearing the flag makes startPlayback wait for the next available surface.
        surfaceAvailable = false;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideoResourceId(int resourceId) {
        this.videoResourceId = resourceId;
    }

    public void setThumbnailResource(int resourceId) {
        // Needs onFinishInflate to have run, since thumbnailView is set there.
        thumbnailView.setImageResource(resourceId);
    }
}
