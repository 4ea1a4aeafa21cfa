/*
 * Listens to the Learn more button's fade-out. The button's click listener is detached as the fade
 * starts, so a fading button no longer opens the dialog, and the handle is cleared when the fade
 * stops.
 */
package learnmore;

import android.animation.Animator;

public final class HideLearnMoreListener implements Animator.AnimatorListener
{
	public final WallEducationFragment fragment;

	public HideLearnMoreListener(final WallEducationFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onAnimationCancel(final Animator animation)
	{
		this.fragment.learnMoreFadeOutAnimator = null;
	}

	@Override
	public void onAnimationEnd(final Animator animation)
	{
		this.fragment.learnMoreFadeOutAnimator = null;
	}

	@Override
	public void onAnimationRepeat(final Animator animation)
	{
	}

	@Override
	public void onAnimationStart(final Animator animation)
	{
		this.fragment.learnMoreButton.setOnClickListener(null);
	}
}
