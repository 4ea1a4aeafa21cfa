package app.tutorials

import android.view.View

/**
 * onEnterFullscreen hides the inline player and hosts the given fullscreen view; onExitFullscreen
 * restores the player and empties the container.
 */
class FullscreenListener(val fragment: YouTubeFragment) :
    com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener {
    @Override
    override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
        fragment.youTubePlayerView.visibility = View.GONE
        fragment.fullscreenViewContainer.visibility = View.VISIBLE
        fragment.fullscreenViewContainer.addView(fullscreenView)
    }
    @Override
    override fun onExitFullscreen() {
        fragment.youTubePlayerView.visibility = View.VISIBLE
        fragment.fullscreenViewContainer.visibility = View.GONE
        fragment.fullscreenViewContainer.removeAllViews()
    }
}
