/*
 * Gives empty bodies to the player listener callbacks declared here, so a subclass overrides only
 * the events it needs.
 */
package app.listeners2

import app.tasks.PlaybackQuality
import app.tasks.PlaybackRate
import app.tasks.PlayerError
import app.tasks.PlayerState
import app.tasks.YouTubePlayer

abstract class AbstractYouTubePlayerListener: ComponentListener {

    override fun onAdded(youTubePlayer: YouTubePlayer, quality: PlaybackQuality) {}
    override fun onSizeX(youTubePlayer: YouTubePlayer, sizeX: Float) {}
    override fun onSizeY(youTubePlayer: YouTubePlayer, sizeY: Float) {}
    override fun onChanged(youTubePlayer: YouTubePlayer, rate: PlaybackRate) {}

    /**
     * onCollide, onEvent, onStart and onStop are final, so subclasses cannot override them and
     * these four events are always ignored.
     */
    final override fun onCollide(youTubePlayer: YouTubePlayer, error: PlayerError) {}

    final override fun onEvent(youTubePlayer: YouTubePlayer, state: PlayerState) {}

    final override fun onStart(youTubePlayer: YouTubePlayer) {}

    override fun onMessage(youTubePlayer: YouTubePlayer, message: String) {}

    final override fun onStop(youTubePlayer: YouTubePlayer) {}

    override fun onReset(youTubePlayer: YouTubePlayer) {}
}
