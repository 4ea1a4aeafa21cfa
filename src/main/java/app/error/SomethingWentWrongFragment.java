/*
 * Shows a full-screen error help dialog with two steps, each with a device image that can be
 * tapped to zoom into an overlay panel. Every tap goes to the presenter, which calls back into
 * showWrongStep1, showWrongStep2, playHideAnimation, closeDialog or showDisconnectedError. After
 * the first layout the overlay is hidden at scale zero. The show methods grow it from 0 to 1
 * around the vertical position of the tapped zoom view, and playHideAnimation shrinks it back and
 * sets it GONE when the shrink ends. The animatorSet field holds the animation started most
 * recently, and onDestroy cancels it if it is still running.
 */
package app.error;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog;

import app.base.BaseMvpDialogFragment;
import app.error.SomethingWentWrongPresenter.SomethingWentWrongView;

/**
 * Serves as the click listener for the support, both zoom and close views, and turns each click
 * into one presenter call.
 */
public class SomethingWentWrongFragment extends BaseMvpDialogFragment<SomethingWentWrongPresenter>
    implements SomethingWentWrongView, View.OnClickListener {
    public View zoomInLayout;
    public TextView toolbarTitle;
    public View step2Zoom;
    public View step3Zoom;
    /**
     * Replaced by every show or hide call, so onDestroy can only reach the animation that started
     * last.
     */
    public AnimatorSet animatorSet;
    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;
    /**
     * Called on the next dismiss only and then cleared.
     */
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before the dialog is built, for the no-title full-screen style to apply.
        setStyle(STYLE_NORMAL, R.style.NoTitleFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns a FullScreenDialog in place of the default dialog that would be built from the
        // style.
        return new FullScreenDialog(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_something_went_wrong, container, false);
        view.findViewById(R.id.support).setOnClickListener(this);
        step2Zoom = view.findViewById(R.id.step2_zoom);
        step3Zoom = view.findViewById(R.id.step3_zoom);
        zoomInLayout = view.findViewById(R.id.layout_zoom_in);

        // The close button and the toolbar title are looked up inside the overlay, so they belong
        // to the zoom panel and not to the main layout.
        View closeButton = zoomInLayout.findViewById(R.id.close);
        toolbarTitle =  zoomInLayout.findViewById(R.id.toolbarTitle);
        step2Zoom.setOnClickListener(SomethingWentWrongFragment.this);
        step3Zoom.setOnClickListener(SomethingWentWrongFragment.this);
        closeButton.setOnClickListener(SomethingWentWrongFragment.this);

        // Once laid out, place the tap-for-zoom hints relative to the device images and hide the zoom overlay.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first limits this to the first layout; later layout passes
                // would otherwise collapse and hide an overlay that is being shown.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View step2Device = view.findViewById(R.id.step2_device);
                View  step2TapForZoomText = view.findViewById(R.id.step2_tap_for_zoom_text);
                // Puts the hint at a fixed fraction down the device image. For example, top 100
                // and height 440 give y = 100 + 0.79545456 * 440 = 450.
                step2TapForZoomText.setY(step2Device.getTop() + 0.79545456f * step2Device.getHeight());
                View  step3Device = view.findViewById(R.id.step3_device);
                View  step3ForZoomText = view.findViewById(R.id.step3_tap_for_zoom_text);
                // Centres the hint horizontally on a point inside the image. For example, left 20,
                // width 600 and hint width 80 give 20 + 261.86 - 40 = 241.86.
                step3ForZoomText.setX(step3Device.getLeft() + 0.43643263f * step3Device.getWidth() - step3ForZoomText.getWidth() / 2);
                // Starting at scale zero lets the first show animation grow the panel from
                // nothing.
                zoomInLayout.setScaleX(0.0f);
                zoomInLayout.setScaleY(0.0f);
                zoomInLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        // An id that matches none of the four branches is ignored.
        int id = view.getId();
        if (id == R.id.support) {
            presenter.onSupport();
        } else if (id == R.id.step2_zoom) {
            presenter.onZoomStep2();
        } else if (id == R.id.step3_zoom) {
            presenter.onZoomStep3();
        } else if (id == R.id.close) {
            presenter.onClose();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The listener fires once and the field is then cleared, so a later dismiss does not call
        // it again.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        dismissListener = null;
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void showWrongStep1() {
        String step = getString(R.string.something_went_wrong1_title);
        toolbarTitle.setText(step);
        // Makes the overlay visible and shows only the first content panel, so the two panels
        // never show together.
        zoomInLayout.setVisibility(View.VISIBLE);
        zoomInLayout.findViewById(R.id.something_went_wrong1).setVisibility(View.VISIBLE);
        zoomInLayout.findViewById(R.id.something_went_wrong2).setVisibility(View.GONE);

        int[] location = new int[2];
        // Takes the window Y of the step-2 zoom view, so the panel grows out of the height that
        // was tapped; pivot X is left as it is.
        step2Zoom.getLocationInWindow(location);
        zoomInLayout.setPivotY(location[1]);

        // Fresh animators replace the fields each time; LinearOutSlowIn lets the 250 ms growth
        // slow down as it finishes.
        scaleXAnimator = ObjectAnimator.ofFloat(zoomInLayout, "scaleX", 0.0f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(zoomInLayout, "scaleY", 0.0f, 1.0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
        animatorSet.setDuration(250);
        animatorSet.start();
    }

    @Override
    public void showWrongStep2() {
        String step = getString(R.string.something_went_wrong2_title);
        toolbarTitle.setText(step);
        // Mirrors showWrongStep1 with the second panel, pivoting on the step-3 zoom view.
        zoomInLayout.setVisibility(View.VISIBLE);
        zoomInLayout.findViewById(R.id.something_went_wrong2).setVisibility(View.VISIBLE);
        zoomInLayout.findViewById(R.id.something_went_wrong1).setVisibility(View.GONE);

        int[] location = new int[2];
        step3Zoom.getLocationInWindow(location);
        zoomInLayout.setPivotY(location[1]);

        scaleXAnimator = ObjectAnimator.ofFloat(zoomInLayout, "scaleX", 0.0f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(zoomInLayout, "scaleY", 0.0f, 1.0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
        animatorSet.setDuration(250);
        animatorSet.start();
    }

    @Override
    public void playHideAnimation() {
        // Shrinks the overlay from full size to zero with an accelerating curve over 250 ms.
        scaleXAnimator = ObjectAnimator.ofFloat(zoomInLayout, "scaleX", 1.0f, 0.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(zoomInLayout, "scaleY", 1.0f, 0.0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new FastOutLinearInInterpolator());
        animatorSet.setDuration(250);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is set GONE only at the end, so it stays visible while it shrinks.
                zoomInLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The presenter may not be attached yet, so the lifecycle calls are forwarded only when it
        // exists.
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a show or hide animation that is still running when the fragment is destroyed.
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }
        animatorSet = null;
    }

    @Override
    public void showDisconnectedError(int connectionState) {
        // connectionState is a string resource id. It is resolved to text and put into the
        // placeholder of the disconnected-device message.
        String state = getActivity().getString(connectionState);
        String message = String.format(getResources().getString(R.string.disconnected_device_error_text), state);

        // Without a view the message is built but not shown.
        if (getView() != null) {
            TextView errorText = getView().findViewById(R.id.disconnected_error_text);
            errorText.setText(message);
        }
    }
}
