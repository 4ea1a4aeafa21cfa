/*
 * Listens to the connection-success animation and, when it ends, stops it and tells the presenter
 * that Wi-Fi setup has finished.
 */
package app.raltedex;

import android.animation.Animator;

public final class AnimationEndListener implements Animator.AnimatorListener {
	public final RalteDexFragment fragment;

	public AnimationEndListener(RalteDexFragment fragment) {
		this.fragment = fragment;
	}

	public final void onAnimationCancel(Animator animator) {
	}

	/**
	 * The success animation is set to zero repeats, so it ends after one pass; the presenter then
	 * decides whether to leave setup.
	 */
	public final void onAnimationEnd(Animator animator) {
		RalteDexFragment ralteDexFragment = this.fragment;
		ralteDexFragment.animationView.cancelAnimation();
		ralteDexFragment.presenter.markWifiSetupFinished();
	}

	public final void onAnimationRepeat(Animator animator) {
	}

	public final void onAnimationStart(Animator animator) {
	}
}
