package app.wifisetup.alerts;

import android.animation.Animator;
import android.view.View;

/**
 * Show-View Animator Listener
 */
public final class ViewShowAnimatorListener implements Animator.AnimatorListener {

    /**
     * This listener only ever shows the view. It never hides it, so the view stays visible after
     * the animation ends or is cancelled.
     */
    public final View view;

    /**
     * Constructor
     *
     * @param view the view to show when the animation starts
     */
    public ViewShowAnimatorListener(final View view) {
        this.view = view;
    }

    /* (non-Javadoc)
     * @see android.animation.Animator.AnimatorListener#onAnimationCancel(android.animation.Animator)
     */
    @Override
    public final void onAnimationCancel(final Animator animation) {
    }

    /* (non-Javadoc)
     * @see android.animation.Animator.AnimatorListener#onAnimationEnd(android.animation.Animator)
     */
    @Override
    public final void onAnimationEnd(final Animator animation) {
    }

    /* (non-Javadoc)
     * @see android.animation.Animator.AnimatorListener#onAnimationRepeat(android.animation.Animator)
     */
    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }

    /* (non-Javadoc)
     * @see android.animation.Animator.AnimatorListener#onAnimationStart(android.animation.Animator)
     */
    @Override
    public final void onAnimationStart(final Animator animation) {
        // The view becomes visible at the start so that it is on screen for the whole animation.
        // The other callbacks do nothing.
        this.view.setVisibility(View.VISIBLE);
    }
}
