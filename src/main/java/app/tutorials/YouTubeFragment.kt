/*
 * Plays a video from the link in the arguments in an embedded player, with FullscreenListener
 * swapping views and PlayerEventListener writing duration and position back into this fragment's
 * fields. onCreateView pulls the video id from the link and initializes the player by hand, or
 * shows the error dialog instead. onStop turns the position into a watched percentage for
 * stopListener, and onDestroy dismisses any dialog and closes the host's controller.
 */
package app.tutorials

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.cyteria.ixlanor.ai.plumbing.R
import app.carrier.CarrierInfo
import host.TutorialsHost

class YouTubeFragment(val phoneInfoProvider: CarrierInfo) : Fragment() {
    lateinit var youTubePlayerView: YouTubePlayerView
    var videoLink: String? = null
    var errorDialog: AlertDialog? = null
    lateinit var fullscreenViewContainer: FrameLayout
    /**
     * These are in seconds and are written by PlayerEventListener as the player reports them; both
     * stay 0 until then.
     */
    var videoLength = 0f
    var currentSecond = 0f
    var stopListener: VideoStopListener? = null
    val playerOptions: IFramePlayerOptions

    /**
     * The options are built once per instance and passed to initialize in onCreateView.
     */
    init {
        val builder = IFramePlayerOptions.Builder()
        builder.controls(1)
        builder.fullscreen(0)
        playerOptions = builder.build()
    }

    companion object {
        const val initialValue: Int = 0
    }
    interface VideoStopListener {
        fun logTutorialExit(name: String?, videoPercentage: Int, length: Float)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.youtube_player_fragment, container, false)
        val extras: Bundle? = arguments
        if (extras != null) {
            videoLink = extras.getString("video_link")
        }
        youTubePlayerView = root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)!!
        fullscreenViewContainer =
            root.findViewById<FrameLayout>(R.id.full_screen_view_container)!!
        // The player is set up only for a non-empty link while phoneInfoProvider.isConnected() is
        // true; otherwise the error dialog appears and the layout is still returned.
        if (videoLink != null && videoLink!!.length > 0
            && phoneInfoProvider.isConnected()
        ) {
            var videoId: String = videoLink!!
            // For example, a link ending in "watch?v=abc" gives the index of "v=", and the
            // substring from index + 2 yields "abc"; a link without "v=" is used whole as the id.
            val videoIdIndex: Int = videoId.indexOf("v=")
            if (videoIdIndex != -1) {
                // Keep only what follows "v=" in the link.
                videoId = videoId.substring(videoIdIndex + 2)
            }
            // The library throws on manual initialize unless automatic initialization is off, so
            // the flag is cleared before initialize is called.
            lifecycle.addObserver(youTubePlayerView)
            youTubePlayerView.addFullscreenListener(FullscreenListener(this))
            youTubePlayerView.enableAutomaticInitialization = false
            val youTubePlayerListener = PlayerEventListener(this, videoId)
            if (youTubePlayerView.enableAutomaticInitialization) {
                throw IllegalStateException(
                    "YouTubePlayerView: If you want to initialize this view manually, you need to set 'enableAutomaticInitialization' to false."
                )
            }
            youTubePlayerView.initialize(youTubePlayerListener, true, playerOptions)
        } else {
            showPlaybackError()
        }
        return root
    }
    /**
     * The dialog is dismissed before the reference is dropped so it cannot outlive the fragment;
     * tutorialsController is closed only when the activity implements TutorialsHost.
     */
    override fun onDestroy() {
        if (errorDialog != null && errorDialog!!.isShowing) {
            errorDialog!!.dismiss()
        }
        errorDialog = null
        val activity: FragmentActivity? = activity
        if (activity is TutorialsHost) {
            activity.tutorialsController?.close()
        }
        super.onDestroy()
    }
    override fun onStop() {
        // Any exception while reporting is printed and swallowed, so super.onStop still runs.
        try {
            if (stopListener != null && arguments != null) {
                // currentSecond 45 and videoLength 180 give 45 / 180 * 100 = 25; with no reported
                // length the percentage stays 0 rather than dividing by zero.
                var videoPercentage = 0
                if (videoLength > 0) {
                    videoPercentage = (currentSecond / videoLength * 100).toInt()
                }
                val data = Intent()
                val arguments: Bundle = arguments!!
                // "video_name" holds a string resource id, and the -1 default for a missing key
                // yields a null name.
                val resId: Int = arguments.getInt("video_name", -1)
                val videoName: String?
                if (resId != -1) {
                    videoName = getString(resId)
                } else {
                    videoName = null
                }
                data.putExtra("video_name", videoName)
                data.putExtra("video_percentage", videoPercentage)
                data.putExtra("video_length", videoLength)
                if (stopListener != null) (stopListener as TutorialsPresenter).logTutorialExit(
                    videoName,
                    videoPercentage,
                    videoLength
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }
    fun showPlaybackError() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated errors never stack dialogs.
        if (errorDialog == null || !errorDialog!!.isShowing) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(getString(R.string.youtube_playing_error_text))
            // Because it is not cancelable, it closes only through its buttons.
            builder.setCancelable(false)
            // OK leaves the player screen.
            builder.setPositiveButton(getString(R.string.ok)) { _, _ -> parentFragmentManager.popBackStack() }
            val videoUri: Uri = Uri.parse(videoLink)
            val webIntent: Intent = Intent(Intent.ACTION_VIEW, videoUri)
            val info: List<ResolveInfo> =
                requireActivity().packageManager.queryIntentActivities(webIntent, 0)
            // The button that opens the link elsewhere is added only when some installed activity
            // can handle ACTION_VIEW for it.
            if (!info.isEmpty()) {
                builder.setNegativeButton(
                    getString(R.string.youtube_playing_error_button_youtube)
                ) { _, _ -> startActivity(webIntent) }
            }
            errorDialog = builder.create()
            errorDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            errorDialog!!.show()
        }
    }
}
