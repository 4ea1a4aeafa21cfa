/*
 * Plays a video bundled in the app's own resources, with tap-to-pause, a replay button that
 * appears when playback ends, and a button that opens an external purchase link. The action bar is
 * hidden once the host activity is created and shown again on destroy. Taps on the video toggle
 * play and pause and swap the play image's visibility. On completion the touch listener is
 * detached so taps do nothing until replay reattaches it. Across pause and resume the position is
 * kept in a field, and orientation is locked to portrait while paused and follows the sensor while
 * resumed.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.welcome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.ai.tom.appframework.ui.fragments.BaseFragment;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;

import java.util.List;

public class ProductVideoFragment extends BaseFragment implements
        View.OnClickListener, MediaPlayer.OnCompletionListener,
        View.OnTouchListener {

    private View _playImage;
    private Button _buyCyteriaDIY;
    private VideoView _videoView;
    private View _playAgain;
    /**
     * Playback position in milliseconds, saved in onPause and restored by seekTo in onResume; it
     * is 0 until the first pause, so the first resume seeks to the start.
     */
    private int _pausePosition;

    /**
     * Only inflates and looks up views; listeners and playback are set up later in
     * onActivityCreated, once the activity exists for the cast and the package name.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_product_video, container, false);

        _playImage = view.findViewById(R.id.playImage);
        _buyCyteriaDIY = (Button) view.findViewById(R.id.buyCyteriaDIY);
        _videoView = (VideoView) view.findViewById(R.id.videoView);
        _playAgain = view.findViewById(R.id.playAgain);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((IntroActivity) getActivity()).getSupportActionBar().hide();

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N), so
        // older devices fall back to the single-argument form.
        Spanned text;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text = Html.fromHtml(
                    getString(R.string.buy_cyteria_diy),
                    Html.FROM_HTML_MODE_COMPACT);
        } else {
            text = Html.fromHtml(getString(R.string.buy_cyteria_diy));
        }

        _buyCyteriaDIY.setText(text);
        _buyCyteriaDIY.setOnClickListener(this);
        _playAgain.setOnClickListener(this);

        // An android.resource URI built from the app's own package name, so the video is read from
        // inside the APK rather than from storage or the network.
        String path = "android.resource://" + getActivity().getPackageName() +
                "/2131623941";
        Uri uri = Uri.parse(path);

        // The completion listener is set before start(), so the end of playback is always reported
        // and the replay button can appear.
        _videoView.setOnCompletionListener(this);
        _videoView.setZOrderMediaOverlay(true);
        _videoView.setVideoURI(uri);
        _videoView.start();
        _videoView.setOnTouchListener(this);
    }

    /**
     * Reverses the action bar hide done in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((IntroActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (_videoView != null) {
            _pausePosition = _videoView.getCurrentPosition();
            // The play image is shown only if the video was playing, so a finished video keeps its
            // replay button and no play image.
            if (_videoView.isPlaying()) {
                _videoView.pause();
                _playImage.setVisibility(View.VISIBLE);
            }
        }

        super.onPause();
    }

    /**
     * Seeks back to the saved position but does not restart playback; after a pause the play image
     * is visible, and a tap on the video resumes it through onTouch.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (_videoView != null) {
            _videoView.seekTo(_pausePosition);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buyCyteriaDIY:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buy_cyteria_diy_link)));
                PackageManager packageManager = getActivity().getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                // The link opens only if some activity resolves the VIEW intent, which avoids
                // ActivityNotFoundException; otherwise the tap does nothing.
                if (activities.size() > 0) {
                    startActivity(intent);
                }
                break;
            case R.id.playAgain:
                // Restarts from 0, hides the replay button and reattaches the touch listener that
                // onCompletion removed.
                _videoView.seekTo(0);
                _videoView.start();
                _playAgain.setVisibility(View.GONE);
                _videoView.setOnTouchListener(this);
        }
    }

    /**
     * Removing the touch listener stops taps from restarting the finished video, so only the
     * replay button can start it again.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        _videoView.setOnTouchListener(null);
        _playAgain.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN on the video view is handled and consumed; other actions return false
        // and pass on. Example: a tap while playing pauses and shows the play image, and the next
        // tap starts playback and hides it.
        if (v.getId() != R.id.videoView || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (_videoView.isPlaying()) {
            _videoView.pause();
            _playImage.setVisibility(View.VISIBLE);
        } else {
            _videoView.start();
            _playImage.setVisibility(View.GONE);
        }

        return true;
    }
}
