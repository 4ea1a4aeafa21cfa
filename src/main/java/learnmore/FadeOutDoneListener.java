/*
 * Listens to the Done button's fade-out and clears the fragment's fade-out handle when that fade
 * stops.
 */
package learnmore;

import android.animation.Animator;
import android.view.View;

public final class FadeOutDoneListener implements Animator.AnimatorListener
{
	public final WallEducationFragment fragment;

	public FadeOutDoneListener(final WallEducationFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onAnimationCancel(final Animator animation)
	{
		this.fragment.doneFadeOutAnimator = null;
	}

	@Override
	public void onAnimationEnd(final Animator animation)
	{
		// Next reappears once Done has fully faded out, undoing the hide that FadeInListener
		// applies when a Done fade-in starts.
		this.fragment.nextButton.setVisibility(View.VISIBLE);
		this.fragment.doneFadeOutAnimator = null;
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
