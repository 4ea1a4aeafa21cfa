/*
 * Plays a bundled video resource, whose id is passed in the arguments, with the action bar hidden.
 * Tapping the video toggles between pause and play and shows or hides a play image. The exit
 * button and the end of playback both trigger the activity's back press, and the back handling
 * shows the action bar again. Pausing saves the playback position and locks the screen to
 * portrait; resuming allows sensor orientation again and seeks back to the saved position.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ai.tom.appframework.ui.fragments.BaseFragment;
import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Video Fragment represents a screen playing a video
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, View.OnTouchListener {

    /**
     * Argument key for the raw video resource id; when it is missing or -1, no video is loaded,
     * and pause and resume skip their playback steps.
     */
    public static final String VIDEO_RES_ID = VideoFragment.class.getName() + ".video_res_id";
    private VideoView _videoView;
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onResume.
     */
    private int       _pausePosition;
    private View      _playImage;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_fragment, container, false);

        _playImage = rootView.findViewById(R.id.playImage);
        _videoView = (VideoView)rootView.findViewById(R.id.videoView);

        rootView.findViewById(R.id.exitButton).setOnClickListener(this);
        _videoView.setOnCompletionListener(this);

        // Places the video surface in the media-overlay layer, above other surface views in the
        // window.
        _videoView.setZOrderMediaOverlay(true);

        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if(getArgs() != null && getArgs().getInt(VIDEO_RES_ID, -1) != -1){
            String videoPath = "android.resource://" + getActivity().getPackageName() + "/" + getArgs().getInt
                    (VIDEO_RES_ID);
            _videoView.setVideoURI(Uri.parse(videoPath));
            _videoView.start();
        }
        _videoView.setOnTouchListener(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();

    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.exitButton) {
            // The completion listener is removed first, so the end of the video cannot trigger a
            // second back press while leaving.
            _videoView.setOnCompletionListener(null);
            getActivity().onBackPressed();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only touches on the video itself toggle playback; the play image is shown while paused
        // and hidden while playing.
        if(v.getId() == R.id.videoView){
            if(_videoView.isPlaying()){
                _videoView.pause();
                _playImage.setVisibility(View.VISIBLE);
            }else{
                _videoView.start();
                _playImage.setVisibility(View.GONE);
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of playback leaves the screen the same way a back press does.
        getActivity().onBackPressed();
    }

    /**
     * Shows the action bar again, undoing the hide in onActivityCreated, before the base class
     * handles back.
     */
    @Override public boolean onBackPressed() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            // The screen is locked to portrait while paused, and onResume switches back to
            // sensor-driven orientation.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only when a video was loaded is the position saved; the play image is shown so that a
        // tap restarts playback.
        if(_videoView != null && getArgs() != null && getArgs().getInt(VIDEO_RES_ID, -1) != -1) {
            _pausePosition = _videoView.getCurrentPosition();
            _videoView.pause();
            _playImage.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if(_videoView != null && getArgs() != null && getArgs().getInt(VIDEO_RES_ID, -1) != -1) {
            // Seeks to the saved position but does not call start, so playback stays paused until
            // the user taps the video.
            _videoView.seekTo(_pausePosition);
        }
    }
}
