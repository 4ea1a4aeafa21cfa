/*
 * Plays a video resource named in extras in a VideoView with the action bar hidden, and goes back
 * when the exit button is pressed or the video ends. The position is saved in onPause and restored
 * in onResume; the screen follows the sensor while resumed and is locked to portrait on pause.
 * When destroyed with a target fragment and extras, it reports the video's name, watched
 * percentage and length to that fragment through onActivityResult with request code 12.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.base.BaseFragment;

import com.cyteria.ixlanor.ai.plumbing.R;

public class VideoFragment extends BaseFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * The keys carry the class name as a prefix. EXTRA_VIDEO_RES_ID and EXTRA_VIDEO_NAME are read
     * from extras as int resource ids.
     */
    public static final String EXTRA_VIDEO_NAME = VideoFragment.class.getName() + ".video_name";
    public static final String EXTRA_VIDEO_LENGTH = VideoFragment.class.getName() + ".video_length";
    public static final String EXTRA_VIDEO_RES_ID = VideoFragment.class.getName() + ".video_res_id";
    public static final String EXTRA_VIDEO_PERCENTAGE = VideoFragment.class.getName() + ".video_percentage";

    public VideoView videoView;
    /**
     * Playback position in milliseconds taken in onPause; it is 0 until the first pause, so the
     * first onResume seeks to the start.
     */
    public int mPausedPosition;

    public VideoFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // -1 is the default when no resource id was given, and then nothing plays; otherwise the
        // id becomes an android.resource URI within this package.
        if (extras != null && extras.getInt(EXTRA_VIDEO_RES_ID, -1) != -1) {
            String videoPath = "android.resource://" + getActivity().getPackageName() + "/" + extras.getInt(EXTRA_VIDEO_RES_ID);
            Uri uri = Uri.parse(videoPath);
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }

    @Override
    public boolean isTransitionRunning() {
        // Shows the action bar hidden in onActivityCreated, then returns transitionRunning.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        return transitionRunning;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exitButton) {
            // The completion listener is cleared first, so a video that ends during exit does not
            // call onBackPressed a second time.
            videoView.setOnCompletionListener(null);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_fragment, container, false);

        videoView = (VideoView) view.findViewById(R.id.videoView);
        view.findViewById(R.id.exitButton).setOnClickListener(this);

        videoView.setOnCompletionListener(this);
        videoView.setZOrderMediaOverlay(true);
        // false leaves out the fast-forward and rewind buttons; showing the controller is posted
        // so that it runs after the view is attached.
        final MediaController controller = new MediaController(getContext(), false);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        videoView.post(new Runnable() {
            public void run() {
                controller.show();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && extras != null) {
            float progress = videoView.getCurrentPosition();
            float length = videoView.getDuration();
            // Float division keeps the fraction: 30000 ms of 120000 ms gives 0.25, which becomes
            // 25 percent.
            int percentage = (int) ((progress / length) * 100);
            Intent intent = new Intent();
            int videoNameResId = extras.getInt(EXTRA_VIDEO_NAME, -1);
            // A name id of -1 puts a null name into the intent.
            intent.putExtra(EXTRA_VIDEO_NAME, videoNameResId != -1 ? getString(videoNameResId) : null);
            intent.putExtra(EXTRA_VIDEO_PERCENTAGE, percentage);
            int videoLength = videoView.getDuration();
            intent.putExtra(EXTRA_VIDEO_LENGTH, videoLength);
            // The result code is always RESULT_CANCELED, and it is sent before super.onDestroy.
            targetFragment.onActivityResult(12, Activity.RESULT_CANCELED, intent);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (videoView != null && extras != null && extras.getInt(EXTRA_VIDEO_RES_ID, -1) != -1) {
            videoView.seekTo(mPausedPosition);
        }
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (videoView != null && extras != null && extras.getInt(EXTRA_VIDEO_RES_ID, -1) != -1) {
            mPausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }
}
