/*
 * Creates the dialog's video player each time its SurfaceView surface is created, and attaches the
 * player to that surface.
 */
package learnmore;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.cyteria.ixlanor.ai.plumbing.R;

public final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    public final LearnMoreDialog host;

    public VideoSurfaceCallback(LearnMoreDialog learnMoreDialog) {
        this.host = learnMoreDialog;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        LearnMoreDialog learnMoreDialog = this.host;
        // Any player left from an earlier surface is torn down first, so the dialog does not hold
        // two players at once.
        if (learnMoreDialog.mediaPlayer != null) {
            learnMoreDialog.mediaPlayer.pause();
            learnMoreDialog.mediaPlayer.reset();
            learnMoreDialog.mediaPlayer.release();
            learnMoreDialog.mediaPlayer = null;
        }
        learnMoreDialog.mediaPlayer = MediaPlayer.create(learnMoreDialog.getContext(), R.raw.diy_plus);
        learnMoreDialog.mediaPlayer.setDisplay(surfaceHolder);
        learnMoreDialog.mediaPlayer.setLooping(true);
        // Zero volume on both channels makes playback silent, and looping repeats the clip until
        // the dialog releases the player.
        learnMoreDialog.mediaPlayer.setVolume(0.0f, 0.0f);
        learnMoreDialog.mediaPlayer.setVideoScalingMode(1);
        // create() returns a prepared player, so the ready listener is also run at once.
        VideoReadyListener readyListener = new VideoReadyListener();
        learnMoreDialog.mediaPlayer.setOnPreparedListener(readyListener);
        readyListener.onPrepared(learnMoreDialog.mediaPlayer);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
