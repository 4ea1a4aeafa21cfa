package app.tutorials

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import ui.host.h_2
import app.tasks.c_2
import app.tasks.d_2
import app.tasks.e_2
import app.listeners2.a_2

class PlayerEventListener(val fragment: YouTubeFragment, val videoId: String) :
    a_2() {
    @Override
    override fun a(youTubePlayer: e_2, playerVars: c_2) {
        fragment.showPlaybackError()
    }

    @Override
    override fun b(youTubePlayer: e_2, second: Float) {
        // Stores the reported length for the watched percentage in onStop.
        fragment.videoLength = second
    }

    @Override
    override fun c(youTubePlayer: e_2, second: Float) {
        // Stores the current position for the same percentage.
        fragment.currentSecond = second
    }

    @Override
    override fun d(youTubePlayer: e_2, state: d_2) {
        if (state == d_2.ENDED) {
            // Leave the player once the video has ended.
            val fragmentManager: FragmentManager? = fragment.activity?.supportFragmentManager
            // No pop happens once the fragment has no activity.
            if (fragmentManager != null) {
                fragmentManager.popBackStack()
            }
        } else if (state === d_2.BUFFERING) {
            // While buffering, show the error dialog if the provider reports it is unavailable.
            val isPhoneCallAvailable: Boolean = fragment.phoneInfoProvider.isAvailable()
            if (!isPhoneCallAvailable) {
                fragment.showPlaybackError()
            }
        }
    }

    @Override
    override fun j(youTubePlayer: e_2) {
        // Checked when the player becomes ready, so a fragment no longer resumed gets false.
        val playMode: Boolean = fragment.lifecycle.currentState ==
                Lifecycle.State.RESUMED
        h_2.a(youTubePlayer, playMode, videoId, 0f)
        youTubePlayer.b()
    }
}
