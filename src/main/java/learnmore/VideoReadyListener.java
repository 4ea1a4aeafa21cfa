/*
 * Starts playback as soon as a MediaPlayer reports that it is prepared.
 */
package learnmore;

import android.media.MediaPlayer;

public final class VideoReadyListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
