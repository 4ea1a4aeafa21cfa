/*
 * Once the media player is prepared, resumes playback on the fragment owned by the surface
 * listener given to the constructor.
 */
package app.calibration2;

import android.media.MediaPlayer;

public final class PlaybackStartListener implements MediaPlayer.OnPreparedListener {
    public final VideoSurfaceListener listener;

    public PlaybackStartListener(final VideoSurfaceListener listener) {
        this.listener = listener;
    }


    @Override
    public void onPrepared(final MediaPlayer mp) {
        listener.fragment.resumePlayback();
    }
}
