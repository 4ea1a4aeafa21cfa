/*
 * Listens to the Learn more button's fade-in and clears the fragment's fade-in handle when that
 * fade stops.
 */
package learnmore;

import android.animation.Animator;

public final class ShowLearnMoreListener implements Animator.AnimatorListener
{
	public final WallEducationFragment fragment;

	public ShowLearnMoreListener(final WallEducationFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(final Animator animation)
	{
		this.fragment.learnMoreFadeInAnimator = null;
		// Clicks are routed back to the fragment's onClick, reversing the detach that is done when
		// the button fades out.
		this.fragment.learnMoreButton.setOnClickListener(this.fragment);
	}

	@Override
	public void onAnimationCancel(final Animator animation)
	{
		this.fragment.learnMoreFadeInAnimator = null;
	}

	@Override
	public void onAnimationRepeat(final Animator animation)
	{
	}

	@Override
	public void onAnimationStart(final Animator animation)
	{
	}
}
