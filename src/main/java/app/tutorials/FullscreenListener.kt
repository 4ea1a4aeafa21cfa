package app.tutorials

import android.view.View

/**
 * a hides the inline player and hosts the given fullscreen view; b restores the player and empties
 * the container.
 */
class FullscreenListener(val fragment: YouTubeFragment) : z4.b_2 {
    @Override
    override fun a(fullscreenView: View, fullscreenListener: c5.b_2.a) {
        fragment.youTubePlayerView.visibility = View.GONE
        fragment.fullscreenViewContainer.visibility = View.VISIBLE
        fragment.fullscreenViewContainer.addView(fullscreenView)
    }
    @Override
    override fun b() {
        fragment.youTubePlayerView.visibility = View.VISIBLE
        fragment.fullscreenViewContainer.visibility = View.GONE
        fragment.fullscreenViewContainer.removeAllViews()
    }
}
