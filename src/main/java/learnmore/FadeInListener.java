/*
 * Listens to the Done button's fade-in: Next is hidden when the fade starts, and the fragment's
 * fade-in handle is cleared on end or cancel so that a new fade may start.
 */
package learnmore;

import android.animation.Animator;
import android.view.View;

public final class FadeInListener implements Animator.AnimatorListener
{
	public final WallEducationFragment fragment;

	public FadeInListener(final WallEducationFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onAnimationCancel(final Animator animation)
	{
		this.fragment.doneFadeInAnimator = null;
	}

	@Override
	public void onAnimationEnd(final Animator animation)
	{
		this.fragment.doneFadeInAnimator = null;
	}

	@Override
	public void onAnimationRepeat(final Animator animation)
	{
	}

	@Override
	public void onAnimationStart(final Animator animation)
	{
		this.fragment.nextButton.setVisibility(View.GONE);
	}
}
