/*
 * Sequences the switch from tooltip to full screen around the card's height animation. At the
 * start, the small video pauses and the tooltip layout fades out; at the end, the dialog is marked
 * expanded and the full-screen controls fade in.
 */
package app.calibration2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    @NonNull
    private final CalibrationIntroDialog fragment;

    public RevealAnimatorListener(@NonNull CalibrationIntroDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        // isExpanded flips only here, once the resize has finished, so until then onClick still
        // treats the start button as an expand request.
        this.fragment.isExpanded = true;
        this.fragment.resumeBigVideo();
        // Alpha is reset to 0 before the fade-in; VisibleOnStartListener makes the layout visible
        // as the fade begins.
        this.fragment.fullScreenBottomLayouts.setAlpha(0f);
        this.fragment.fullScreenBottomLayouts.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateInterpolator()).setListener(new VisibleOnStartListener(this.fragment.fullScreenBottomLayouts)).start();
        super.onAnimationEnd(a);
    }

    @Override
    public final void onAnimationStart(Animator a) {
        this.fragment.pauseSmallVideo();
        // The tooltip fades over 500 ms, the same length as the resize, and HiddenOnEndListener
        // then removes it from the layout.
        this.fragment.tooltipBottomLayout.animate().alpha(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).setListener(new HiddenOnEndListener(this.fragment.tooltipBottomLayout)).start();
        this.fragment.supportLayout.setVisibility(View.VISIBLE);
        this.fragment.updateTopLayout(true);
        super.onAnimationStart(a);
    }
}
