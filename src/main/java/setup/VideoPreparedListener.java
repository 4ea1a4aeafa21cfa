/*
 * Prepared-player callback that starts playback and restarts the 500 ms text-swap polling on the
 * video view. An earlier poller is removed first.
 */
package setup;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoSurfaceListener surfaceListener;

    public VideoPreparedListener(final VideoSurfaceListener videoSurfaceListener) {
        this.surfaceListener = videoSurfaceListener;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mp.start();
        // The old checker is removed before a new one is posted, so only one polling chain runs
        // per video view.
        if (surfaceListener.fragment.progressChecker != null) {
            surfaceListener.fragment.videoView.removeCallbacks(surfaceListener.fragment.progressChecker);
            surfaceListener.fragment.progressChecker = null;
        }
        VideoProgressRunnable checker = new VideoProgressRunnable(this);
        surfaceListener.fragment.progressChecker = checker;
        // The first check runs 500 ms after playback starts; the runnable then reschedules itself.
        surfaceListener.fragment.videoView.postDelayed(checker, 500);
    }
}
