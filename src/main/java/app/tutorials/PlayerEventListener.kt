package app.tutorials

import androidx.fragment.app.FragmentManager
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo

class PlayerEventListener(val fragment: YouTubeFragment, val videoId: String) :
    AbstractYouTubePlayerListener() {
    @Override
    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        fragment.showPlaybackError()
    }

    @Override
    override fun onVideoDuration(youTubePlayer: YouTubePlayer, second: Float) {
        // Stores the reported length for the watched percentage in onStop.
        fragment.videoLength = second
    }

    @Override
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        // Stores the current position for the same percentage.
        fragment.currentSecond = second
    }

    @Override
    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        if (state == PlayerConstants.PlayerState.ENDED) {
            // Leave the player once the video has ended.
            val fragmentManager: FragmentManager? = fragment.activity?.supportFragmentManager
            // No pop happens once the fragment has no activity.
            if (fragmentManager != null) {
                fragmentManager.popBackStack()
            }
        } else if (state === PlayerConstants.PlayerState.BUFFERING) {
            // While buffering, show the error dialog if the provider reports it is unavailable.
            val isPhoneCallAvailable: Boolean = fragment.phoneInfoProvider.isConnected()
            if (!isPhoneCallAvailable) {
                fragment.showPlaybackError()
            }
        }
    }

    @Override
    override fun onReady(youTubePlayer: YouTubePlayer) {
        // Checked when the player becomes ready: a fragment still resumed loads and plays the
        // video, one no longer resumed only cues it.
        youTubePlayer.loadOrCueVideo(fragment.lifecycle, videoId, 0f)
        youTubePlayer.toggleFullscreen()
    }
}
