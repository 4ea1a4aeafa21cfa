/*
 * Shows a full-screen error dialog in which two step pictures can be tapped to open a shared
 * detail layout that zooms in from a scale of zero. Taps go to the presenter, which calls back
 * into showStep2ZoomInView, showStep3ZoomInView or closeZoomInView. The latest scale animation is
 * kept in shared fields so that onDestroy can cancel it. A one-time layout pass places the tap
 * hints and collapses the detail layout before any zoom can run. Resume and pause start and stop
 * the presenter's listening for the Cyteria, and a dismiss listener set from outside is forwarded
 * once.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.somethingwentwrong;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPDialogFragment;

/**
 * Full-screen error dialog with a support link and two step pictures that zoom into a detail
 * layout. It also listens for the Cyteria to reconnect.
 */
public class SomethingWentWrongFragment extends MVPDialogFragment<SomethingWentWrongPresenter> implements SomethingWentWrongPresenter.SomethingWentWrongView, View.OnClickListener {
    /**
     * The two tappable step views and the detail layout they share; the zoom methods keep only one
     * of its two content sections visible at a time.
     */
    private View _step2Zoom, _step3Zoom, _zoomInLayout;
    private ObjectAnimator _scaleXAnim, _scaleYAnim;
    private TextView _zoomInViewToolbarTitle;
    private AnimatorSet _animatorSet;
    /**
     * Set by the caller, run on the next dismissal and then cleared.
     */
    private DialogInterface.OnDismissListener _onDismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_something_went_wrong, container, false);
        view.findViewById(R.id.support).setOnClickListener(this);

        _step2Zoom = view.findViewById(R.id.step2_zoom);
        _step3Zoom = view.findViewById(R.id.step3_zoom);
        _zoomInLayout = view.findViewById(R.id.layout_zoom_in);
        View zoomInViewClose = _zoomInLayout.findViewById(R.id.close);
        _zoomInViewToolbarTitle = (TextView) _zoomInLayout.findViewById(R.id.toolbarTitle);

        _step2Zoom.setOnClickListener(this);
        _step3Zoom.setOnClickListener(this);
        zoomInViewClose.setOnClickListener(this);

        // The positions depend on measured sizes, which are only known after layout, so this work
        // waits for the first global layout pass and then removes its own listener.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Place the tap-for-zoom hints relative to the device images and hide the zoom-in layout
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View step2Device = view.findViewById(R.id.step2_device);
                View step2TapText = view.findViewById(R.id.step2_tap_for_zoom_text);
                // The hint's top is placed a fixed fraction of the device image's height below the
                // image's top; for example, top 100 and height 440 give 100 + 350 = 450.
                float step2Y = step2Device.getTop() + step2Device.getHeight() * 0.79545456f;
                step2TapText.setY(step2Y);

                View step3Device = view.findViewById(R.id.step3_device);
                View step3TapText = view.findViewById(R.id.step3_tap_for_zoom_text);
                // The hint is centred horizontally on a fixed fraction of the device image's
                // width, and its width is halved with integer division. For left 40, width 527 and
                // a hint 101 wide, the result is 40 + 230 − 50 = 220.
                float step3X = step3Device.getLeft() + step3Device.getWidth() * 0.43643263f - step3TapText.getWidth() / 2;
                step3TapText.setX(step3X);

                // Scale zero is the starting point the zoom-in animators scale up from. GONE keeps
                // the collapsed layout out of layout and touch handling until a step is tapped.
                _zoomInLayout.setScaleX(0f);
                _zoomInLayout.setScaleY(0f);
                _zoomInLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is a FullScreenDialog on the host activity instead of the default dialog
        // built from the style.
        return new FullScreenDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Every click goes through the presenter, which calls back into this view; ids that are
        // not listed are ignored.
        switch (v.getId()) {
            case R.id.close: {
                getPresenter().closeZoomIn();
                break;
            }
            case R.id.step2_zoom: {
                getPresenter().showStep2ZoomIn();
                break;
            }
            case R.id.step3_zoom: {
                getPresenter().showStep3ZoomIn();
                break;
            }
            case R.id.support: {
                getPresenter().showContactUsScreen();
                break;
            }
        }
    }

    @Override
    public void showStep2ZoomInView() {
        // Section one is shown and section two hidden, so the shared layout shows only this step's
        // detail.
        _zoomInViewToolbarTitle.setText(getString(R.string.something_went_wrong1_title));
        _zoomInLayout.setVisibility(View.VISIBLE);
        _zoomInLayout.findViewById(R.id.something_went_wrong1).setVisibility(View.VISIBLE);
        _zoomInLayout.findViewById(R.id.something_went_wrong2).setVisibility(View.GONE);
        int[] locationInWindow = new int[2];
        // The pivot Y is taken from the tapped view's Y position in the window, so the layout
        // grows vertically from that height; pivot X is left as it was.
        _step2Zoom.getLocationInWindow(locationInWindow);
        _zoomInLayout.setPivotY(locationInWindow[1]);
        // Scales from 0 to 1 on both axes together over 250 ms on a decelerating curve, and the
        // new set replaces the reference in _animatorSet.
        _scaleXAnim = ObjectAnimator.ofFloat(_zoomInLayout, "scaleX", 0, 1);
        _scaleYAnim = ObjectAnimator.ofFloat(_zoomInLayout, "scaleY", 0, 1);
        _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(_scaleXAnim, _scaleYAnim);
        _animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
        _animatorSet.setDuration(250);
        _animatorSet.start();
    }

    @Override
    public void showStep3ZoomInView() {
        // Same as the step two zoom, with the title and sections swapped and the pivot taken from
        // the step three view.
        _zoomInViewToolbarTitle.setText(getString(R.string.something_went_wrong2_title));
        _zoomInLayout.setVisibility(View.VISIBLE);
        _zoomInLayout.findViewById(R.id.something_went_wrong2).setVisibility(View.VISIBLE);
        _zoomInLayout.findViewById(R.id.something_went_wrong1).setVisibility(View.GONE);
        int[] locationInWindow = new int[2];
        _step3Zoom.getLocationInWindow(locationInWindow);
        _zoomInLayout.setPivotY(locationInWindow[1]);
        _scaleXAnim = ObjectAnimator.ofFloat(_zoomInLayout, "scaleX", 0, 1);
        _scaleYAnim = ObjectAnimator.ofFloat(_zoomInLayout, "scaleY", 0, 1);
        _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(_scaleXAnim, _scaleYAnim);
        _animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
        _animatorSet.setDuration(250);
        _animatorSet.start();
    }

    @Override
    public void closeZoomInView() {
        // Shrinks from 1 to 0 over 250 ms on an accelerating curve, always starting from full
        // scale whatever the current scale is.
        _scaleXAnim = ObjectAnimator.ofFloat(_zoomInLayout, "scaleX", 1, 0);
        _scaleYAnim = ObjectAnimator.ofFloat(_zoomInLayout, "scaleY", 1, 0);
        _animatorSet = new AnimatorSet();
        _animatorSet.playTogether(_scaleXAnim, _scaleYAnim);
        _animatorSet.setInterpolator(new FastOutLinearInInterpolator());
        _animatorSet.setDuration(250);
        _animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also calls this after a cancel, so the layout ends up GONE either
                // way and the next zoom-in starts with it hidden.
                _zoomInLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        _animatorSet.start();
    }

    @Override
    public void onResume() {
        // Listening is registered on each resume and removed on pause, so the presenter hears
        // about a Cyteria only while the dialog is in the foreground.
        super.onResume();
        SomethingWentWrongPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.handleCyteriaConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SomethingWentWrongPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.stopListeningForCyteriaConnection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recently started zoom animation is tracked, so only that one can be
        // cancelled here.
        if (_animatorSet != null && _animatorSet.isRunning()) {
            _animatorSet.cancel();
        }
        _animatorSet = null;
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void setErrorStr(int errorStringResId) {
        // The resolved error text is put into the disconnected_device_error_text format string.
        // This needs an attached activity, and if the view is not created yet the text is built
        // but not shown.
        String errorString = getActivity().getString(errorStringResId);
        String connectedDeviceErrorText = String.format(getResources().getString(R.string.disconnected_device_error_text), errorString);
        if (getView() != null) {
            TextView textView = (TextView) getView().findViewById(R.id.disconnected_error_text);
            textView.setText(connectedDeviceErrorText);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        _onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The stored listener runs after the base handling and is then cleared, so it fires at
        // most once per setOnDismissListener call and is not kept past dismissal.
        super.onDismiss(dialog);
        if (_onDismissListener != null) {
            _onDismissListener.onDismiss(dialog);
        }
        _onDismissListener = null;
    }
}
