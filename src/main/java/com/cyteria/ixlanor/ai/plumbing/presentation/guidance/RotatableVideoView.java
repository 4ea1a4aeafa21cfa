/*
 * Plays a video resource named by a layout attribute inside a TextureView, and turns the picture,
 * play icon and skip button when OrientationListener reports a sideways device. Attaching to a
 * window builds a MediaPlayer and prepares it asynchronously. Preparation, the surface becoming
 * available and the video size arriving can come in any order, so each callback checks the state
 * the others set (_isPrepared, _surface, _width) before it shows the play icon or sizes the frame.
 * Completion, error and skip all lead to onVideoCompleted, which restores the portrait layout,
 * shows the replay control and notifies the listener. Detaching releases the player.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.guidance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.OrientationListener;

import java.io.IOException;

public class RotatableVideoView extends RelativeLayout implements MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnPreparedListener, OrientationListener.RotateListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, MediaPlayer.OnErrorListener {

    /**
     * Enabled on attach and on replay, and disabled on completion and detach, so rotation only
     * reacts while a video can play.
     */
    private final OrientationListener _orientationListener;
    private MediaPlayer _mediaPlayer;
    /**
     * The first pair is the decoded video size from onVideoSizeChanged; the portrait pair is that
     * size fitted into the view in portrait, and its height is the reference for landscape
     * scaling.
     */
    private int _videoWidth, _videoHeight, _videoPortraitWidth, _videoPortraitHeight;
    private int _resId;
    /**
     * View size captured from the first layout with a positive width and not overwritten later, so
     * every rotation fits against the original portrait bounds rather than the resized frame.
     */
    private int _width, _height;

    private onVideoPlayingListener _videoPlayingListener;
    private TextureView _textureView;

    /**
     * Set in onPrepared; it gates the resume seek and lets a surface that arrives later show the
     * play icon.
     */
    private boolean _isPrepared = false;
    private int _pausePosition;
    private View _skipButton;
    private View _playImage;
    private View _playAgain;
    /**
     * Wraps the TextureView's SurfaceTexture; null before it is available and after it is
     * destroyed.
     */
    private Surface _surface;

    public RotatableVideoView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_rotatable_video, this,
                true);
        _textureView = (TextureView) findViewById(R.id.textureView);
        _playImage = findViewById(R.id.playImg);
        _playAgain = findViewById(R.id.playAgain);
        _skipButton = findViewById(R.id.skipButton);

        _playAgain.setOnClickListener(this);

        _textureView.setSurfaceTextureListener(this);
        _orientationListener = new OrientationListener(getContext(), this);

        // getWidth() is 0 before the first layout, so the size is read later by a one-shot global
        // layout listener that removes itself once the width is positive.
        if (getWidth() > 0) {
            _width = getWidth();
            _height = getHeight();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (RotatableVideoView.this.getWidth() > 0) {
                        RotatableVideoView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        _width = getWidth();
                        _height = getHeight();
                    }
                }
            });
        }

        // Reads index 0 of the VideoResource styleable, falling back to -1 when the attribute is
        // absent, which onAttachedToWindow treats as an error; recycle sits in finally so the
        // TypedArray is returned even if the read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoResource, 0, 0);
        try {
            _resId = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_resId != -1) {
            try {
                _orientationListener.enable();
                _mediaPlayer = new MediaPlayer();
                _mediaPlayer.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + _resId));
                _mediaPlayer.setOnCompletionListener(this);
                _mediaPlayer.setOnErrorListener(this);
                _mediaPlayer.setOnPreparedListener(this);
                // prepareAsync returns at once and the outcome arrives through onPrepared or
                // onError; the surface is attached separately in onSurfaceTextureAvailable,
                // whichever of the two comes first.
                _mediaPlayer.prepareAsync();
                _mediaPlayer.setOnVideoSizeChangedListener(this);
            } catch (IOException e) {
                e.printStackTrace();
                onVideoError();
            }
        } else {
            onVideoError();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling the field after release makes the later null checks in onWindowFocusChanged,
        // onClick and onVideoCompleted skip the player.
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }

        _orientationListener.disable();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (_mediaPlayer != null) {
            if (!hasFocus) {
                if (_mediaPlayer.isPlaying()) {
                    _mediaPlayer.pause();
                    _playImage.setVisibility(VISIBLE);
                }
                // The position is saved even when the video was already paused, so regaining focus
                // returns to the same frame.
                _pausePosition = _mediaPlayer.getCurrentPosition();
            } else {
                // 100 ms is the start position that onPrepared and replay seek to, so a saved
                // position at or below it needs no seek.
                if (_pausePosition > 100 && _isPrepared) {
                    _mediaPlayer.seekTo(_pausePosition);
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _isPrepared = true;
        //seekTo(100) shows first image from video
        _mediaPlayer.seekTo(100);
        // The play icon needs both preparation and a valid surface; if the surface arrives later,
        // onSurfaceTextureAvailable shows it instead.
        if (_surface != null && _surface.isValid()) {
            _playImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onVideoCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onVideoError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Toggles between pause and play; starting hides both the play icon and the replay control and
     * tells the listener playback began.
     */
    private void startStopPlayback() {
        if (_mediaPlayer != null) {
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.pause();
                _playImage.setVisibility(VISIBLE);
            } else {
                _mediaPlayer.start();
                _playImage.setVisibility(View.GONE);
                _playAgain.setVisibility(View.GONE);
                if (_videoPlayingListener != null) {
                    _videoPlayingListener.onVideoStarted();
                }
            }
        }
    }

    private Point calculateAspectRatioFit(float srcWidth, float srcHeight, float maxWidth, float maxHeight) {
        // The smaller of the two scale factors keeps both sides inside the bounds; for example
        // 1920x1080 into 1080x1600 gives min(0.5625, 1.48) = 0.5625 and returns 1080x608.
        float ratio = Math.min(maxWidth / srcWidth, maxHeight / srcHeight);
        return new Point(Math.round(srcWidth * ratio), Math.round(srcHeight * ratio));
    }

    private void setFrameDimensionsLandscape(float width, float height) {
        // The bounds are swapped because the TextureView is turned 90 degrees: with a 1080x1600
        // view, 1920x1080 fits 1600x900, while the frame itself is set to the full 1080x1600.
        Point displaySize = calculateAspectRatioFit(_videoWidth, _videoHeight, height, width);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) height;
        params.width = (int) width;

        setLayoutParams(params);

        // Vertical scale compares the portrait fit height with the landscape one (608 / 900 in the
        // example); horizontal scale stretches the TextureView's current width to the landscape
        // fit width.
        _textureView.setScaleY((float) _videoPortraitHeight / (float) displaySize.y);
        _textureView.setScaleX((float) displaySize.x / (float) _textureView.getWidth());
    }

    private void setFrameDimensionsPortrait(float width, float height) {
        Point displaySize = calculateAspectRatioFit(_videoWidth, _videoHeight, width, height);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = displaySize.y;
        params.width = displaySize.x;

        setLayoutParams(params);
        // Scales are reset to 1 so a previous landscape scaling does not carry over to the
        // shrunken portrait frame.
        _textureView.setScaleY(1);
        _textureView.setScaleX(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textureView:
                startStopPlayback();
                break;
            case R.id.playAgain:
                if (_mediaPlayer != null) {
                    _mediaPlayer.seekTo(100);
                    // onVideoCompleted cleared the TextureView's click listener, so it is set
                    // again before replaying from 100 ms.
                    _textureView.setOnClickListener(this);
                    _orientationListener.enable();
                    startStopPlayback();
                }
                break;
            case R.id.skipButton:
                onVideoCompleted();
                break;
        }
    }

    @Override
    public void rotateBy(final float degrees, final int originOrientation) {
        // post queues the change on the view's message queue; 270 turns the views by +90, 90 by
        // -90, and any other value restores portrait.
        post(new Runnable() {
            @Override
            public void run() {
                switch (originOrientation) {
                    case 270:
                        _textureView.animate().rotation(90);
                        _playImage.animate().rotation(90);
                        _skipButton.animate().rotation(90);
                        setFrameDimensionsLandscape(_width, _height);
                        break;
                    case 90:
                        _textureView.animate().rotation(-90);
                        _playImage.animate().rotation(-90);
                        _skipButton.animate().rotation(-90);
                        setFrameDimensionsLandscape(_width, _height);
                        break;
                    case 0:
                    case 180:
                    default:
                        _textureView.animate().rotation(0);
                        _playImage.animate().rotation(0);
                        _skipButton.animate().rotation(0);
                        setFrameDimensionsPortrait(_width, _height);
                }
            }
        });
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        _videoWidth = width;
        _videoHeight = height;
        // The portrait fit needs the view size, so with no layout yet the same computation runs
        // from a one-shot global layout listener instead.
        if (getWidth() > 0) {
            if (_width <= 0) {
                _width = getWidth();
                _height = getHeight();
            }
            Point displaySize = calculateAspectRatioFit(_videoWidth, _videoHeight, _width,
                    _height);
            _videoPortraitHeight = displaySize.y;
            _videoPortraitWidth = displaySize.x;
            setFrameDimensionsPortrait(_width, _height);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (RotatableVideoView.this.getWidth() > 0) {
                        if (_width <= 0) {
                            _width = getWidth();
                            _height = getHeight();
                        }
                        RotatableVideoView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Point displaySize = calculateAspectRatioFit(_videoWidth, _videoHeight, _width,
                                _height);
                        _videoPortraitHeight = displaySize.y;
                        _videoPortraitWidth = displaySize.x;
                        setFrameDimensionsPortrait(_width, _height);
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Tapping the picture only toggles playback once a surface exists to draw on.
        _textureView.setOnClickListener(this);
        _surface = new Surface(surface);
        if (_mediaPlayer != null) {
            _mediaPlayer.setSurface(_surface);
        }
        if (_isPrepared) {
            _playImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setVideoPlayingListener(onVideoPlayingListener listener) {
        _videoPlayingListener = listener;
    }

    /**
     * Same as completion, but the replay control is hidden again, so a failed video cannot be
     * restarted.
     */
    private void onVideoError() {
        onVideoCompleted();
        _playAgain.setVisibility(View.GONE);
    }

    /**
     * Clears the picture tap, pauses a running player and puts everything back to portrait before
     * showing the replay control; it also runs from skip and error paths.
     */
    private void onVideoCompleted() {
        _textureView.setOnClickListener(null);
        if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
            _mediaPlayer.pause();
        }
        _orientationListener.disable();
        _textureView.animate().rotation(0);
        _playImage.animate().rotation(0);
        _skipButton.animate().rotation(0);
        setFrameDimensionsPortrait(_width, _height);
        _playImage.setVisibility(View.GONE);
        _playAgain.setVisibility(VISIBLE);
        if (_videoPlayingListener != null) {
            _videoPlayingListener.onVideoCompleted();
        }
    }

    public void setSkipVideoEnabled(boolean canSkip) {
        // Passing false changes nothing, so the skip button keeps whatever visibility the layout
        // gave it.
        if (canSkip) {
            _skipButton.setVisibility(View.VISIBLE);
            _skipButton.setOnClickListener(this);
        }
    }

    /**
     * Callbacks for the start of each playback and for completion, skip or error.
     */
    interface onVideoPlayingListener {
        void onVideoStarted();

        void onVideoCompleted();
    }
}
