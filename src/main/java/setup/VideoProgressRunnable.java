/*
 * Self-rescheduling poll that reads the playback position every 500 ms and starts the fragment's
 * forward or backward text crossfade.
 */
package setup;

public final class VideoProgressRunnable implements Runnable {
    public final VideoPreparedListener listener;

    public VideoProgressRunnable(final VideoPreparedListener videoPreparedListener) {
        this.listener = videoPreparedListener;
    }

    @Override
    public void run() {
        // Shows the alternative texts while the video is between seconds 7 and 12
        if (listener.surfaceListener.fragment.mediaPlayer != null) {
            int currentPosition = listener.surfaceListener.fragment.mediaPlayer.getCurrentPosition();
            // Integer division truncates, so 12999 ms counts as second 12 and is still inside the
            // window, while 13000 ms is outside.
            int seconds = currentPosition / 1000;
            if (seconds >= 7 && seconds <= 12) {
                // Starts only from the fully shown original texts, so polls that arrive during the
                // 900 ms fade do not restart it.
                if (listener.surfaceListener.fragment.title.getAlpha() == 1f
                    && listener.surfaceListener.fragment.titlePlus.getAlpha() == 0f) {
                    listener.surfaceListener.fragment.forwardAnimator.start();
                }
            } else {
                // Because the video loops, its position wraps back below 7 s and the original
                // texts fade back in on each cycle.
                if (listener.surfaceListener.fragment.title.getAlpha() == 0f
                    && listener.surfaceListener.fragment.titlePlus.getAlpha() == 1f) {
                    listener.surfaceListener.fragment.backwardAnimator.start();
                }
            }
            // Polling stops once progressChecker is cleared or the player is gone; onDestroy and a
            // new surface clear both.
            if (listener.surfaceListener.fragment.progressChecker != null) {
                listener.surfaceListener.fragment.videoView.postDelayed(this, 500);
            }
        }
    }
}
