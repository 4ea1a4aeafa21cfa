/*
 * Runs a looping connection animation on the setup page and passes lifecycle and click events to
 * its presenter. The loop is chained through listeners. GIF part one plays at eight times speed,
 * and its completed loop starts a crossfade from the first caption to the second. The end of that
 * crossfade swaps in GIF part two, whose completed loop starts the reverse crossfade, and the end
 * of that one restarts part one. Each hand-off between stages checks getUserVisibleHint, so the
 * cycle only goes on while the page is visible. Resume and pause start and stop the presenter's
 * wait for a Cyteria connection.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Setup page that loops a cable-connection animation while the presenter waits for a Cyteria.
 * Moving on to the next screen is done by the presenter, not here.
 */
public class ConnectCyteriaFragment extends MVPFragment<ConnectCyteriaPresenter> implements ConnectCyteriaPresenter.ReconnectCyteriaView, View.OnClickListener {

    private AnimatorSet _textAnimatorSet1;
    private AnimatorSet _textAnimatorSet2;
    private TextView _connectText1, _connectText2;
    private GifImageView _connectGifView;
    private View _uploadRecordings;
    /**
     * Held so that stopAnimation and onDestroy can stop them; each start of a part decodes a new
     * drawable and overwrites the field.
     */
    private GifDrawable _gifDrawable1, _gifDrawable2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The caption and GIF views must be looked up before setupAnimations, because the
        // animators capture these view references as their targets.
        View view = inflater.inflate(R.layout.setup_page_3, container, false);
        view.findViewById(R.id.support).setOnClickListener(this);
        _connectText1 = (TextView) view.findViewById(R.id.connection_text_1);
        _connectText2 = (TextView) view.findViewById(R.id.connection_text_2);
        _connectGifView = (GifImageView) view.findViewById(R.id.connect_gif);
        _uploadRecordings = view.findViewById(R.id.uploadRecordings);
        setupAnimations();
        // setUserVisibleHint skips the start while getView() is null, so a page that is already
        // visible when its view is created is started here instead.
        if (getUserVisibleHint()) {
            startAnimation();
        }
        return view;
    }

    @Override
    public void enableUploadRecordingButton() {
        _uploadRecordings.setVisibility(View.VISIBLE);
        _uploadRecordings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openRecordingsScreen();
            }
        });
    }

    private void setupAnimations() {
        // Each animator lasts 650 ms and the two run one after the other, so a full crossfade
        // takes 1300 ms: caption one fades from opaque to clear, then caption two fades from clear
        // to opaque.
        ObjectAnimator anim = ObjectAnimator.ofFloat(_connectText1, "alpha", 1f, 0f).setDuration(650);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(_connectText2, "alpha", 0f, 1f).setDuration(650);
        _textAnimatorSet1 = new AnimatorSet();
        _textAnimatorSet1.playSequentially(anim, anim2);
        _textAnimatorSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also calls onAnimationEnd after cancel, so this check stops the
                // cancelled crossfade of a hidden page from starting the next GIF.
                if (getUserVisibleHint()) {
                    startGifPart2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The mirror crossfade brings back the first caption, and its end closes the cycle by
        // calling startAnimation.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(_connectText2, "alpha", 1f, 0f).setDuration(650);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(_connectText1, "alpha", 0f, 1f).setDuration(650);
        _textAnimatorSet2 = new AnimatorSet();
        _textAnimatorSet2.playSequentially(anim3, anim4);
        _textAnimatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getUserVisibleHint()) {
                    startAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void startGifPart1() {
        try {
            // A fresh GifDrawable is decoded on every cycle and replaces the previous one in both
            // the view and the field. If decoding throws IOException, the trace is printed and the
            // cycle halts here, because no listener gets attached.
            _gifDrawable1 = new GifDrawable(getResources(), R.drawable.cyteria_cable_connection_part_1);
            // A speed of 8.0 plays the GIF eight times faster than its own frame timing.
            _gifDrawable1.setSpeed(8.0f);
            _connectGifView.setImageDrawable(_gifDrawable1);
            _gifDrawable1.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopsCompleted) {
                    // Runs on each completed loop of the GIF and hands control to the first
                    // crossfade.
                    _textAnimatorSet1.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startGifPart2() {
        try {
            _gifDrawable2 = new GifDrawable(getResources(), R.drawable.cyteria_cable_connection_part_2);
            _gifDrawable2.setSpeed(8.0f);
            _connectGifView.setImageDrawable(_gifDrawable2);
            _gifDrawable2.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopsCompleted) {
                    _textAnimatorSet2.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the cycle each time the page becomes visible to the user and stops it when hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first so that getUserVisibleHint already returns the new value when the
        // cancels in stopAnimation trigger the end listeners.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before the view exists, the animators and GIF view are not set up, and onCreateView
            // starts the cycle at that point instead. Stopping first makes a restart begin from
            // GIF part one.
            if (getView() != null) {
                stopAnimation();
                startAnimation();
            }
        } else {
            stopAnimation();
        }
    }

    /**
     * Each field is null-checked because it may not be set yet (no cycle has run or no view was
     * created) or may already be cleared by onDestroy.
     */
    private void stopAnimation() {
        if (_textAnimatorSet1 != null) {
            _textAnimatorSet1.cancel();
        }
        if (_textAnimatorSet2 != null) {
            _textAnimatorSet2.cancel();
        }
        if (_gifDrawable1 != null) {
            _gifDrawable1.stop();
        }
        if (_gifDrawable2 != null) {
            _gifDrawable2.stop();
        }
    }

    /**
     * Single entry point of the cycle; both the visibility hint and the end of the second
     * crossfade come back here.
     */
    private void startAnimation() {
        startGifPart1();
    }

    @Override
    public boolean onBackPressed() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showExitDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // The presenter either navigates at once if a Cyteria is already connected or registers to
        // wait; onPause unregisters, so the waiting is tied to the resumed state.
        super.onResume();
        ConnectCyteriaPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.handleCyteriaConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectCyteriaPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.stopListeningForCyteriaConnection();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the support view is routed here; the upload button has its own listener.
        switch (v.getId()) {
            case R.id.support: {
                ConnectCyteriaPresenter presenter = getPresenter();
                presenter.getSupport();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only running animations are cancelled or stopped, and then all four references are
        // cleared so later stopAnimation calls skip them.
        if (_textAnimatorSet1 != null && _textAnimatorSet1.isRunning()) {
            _textAnimatorSet1.cancel();
        }
        if (_textAnimatorSet2 != null && _textAnimatorSet2.isRunning()) {
            _textAnimatorSet2.cancel();
        }
        if (_gifDrawable1 != null && _gifDrawable1.isRunning()) {
            _gifDrawable1.stop();
        }
        if (_gifDrawable2 != null && _gifDrawable2.isRunning()) {
            _gifDrawable2.stop();
        }
        _textAnimatorSet1 = null;
        _textAnimatorSet2 = null;
        _gifDrawable1 = null;
        _gifDrawable2 = null;
    }
}
