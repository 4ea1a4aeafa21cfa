/*
 * What's-new page that loops a fade-in and fade-out of a zoom image while the page is visible. The
 * animation is built and started either in onActivityCreated or when the visibility hint turns
 * true with a view present, whichever comes first; a null animatorSet means not running. Hiding
 * the page or destroying the fragment stops the loop, clears the set and leaves the image
 * transparent.
 */
package whatsnew;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;

import app.base.BaseMvpFragment;

public class HybridFragment extends BaseMvpFragment<WhatsNewFragmentContract> implements WhatsNewFragmentContract.WhatsNewFragmentView {
	public View zoomImage;
	public AnimatorSet animatorSet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_whatsnew_hybrid2, container, false);
		zoomImage = view.findViewById(R.id.ivWhatsNewHybridZoom);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The visibility hint can arrive before the view exists; this starts the loop once the
		// activity is created, and the null check keeps a second set from being built.
		if (getUserVisibleHint() && animatorSet == null) {
			startAnimation();
			animatorSet.start();
		}
	}

	public void startAnimation() {
		// One cycle under playSequentially: wait 1000 ms, fade in over 1000 ms, wait 1500 ms, fade
		// out over 1000 ms, so about 4500 ms pass before the end listener restarts the set.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(zoomImage, "alpha", 0f, 1f).setDuration(1000);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setStartDelay(1000L);

		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(zoomImage, "alpha", 1f, 0f).setDuration(1000);
		fadeOut.setStartDelay(1500L);
		fadeOut.setInterpolator(new AccelerateInterpolator());

		animatorSet = new AnimatorSet();
		// Restarts the set when it ends so the fade loops
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animatorSet != null) {
					animatorSet.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		animatorSet.playSequentially(fadeIn, fadeOut);
	}

	public void stopAnimation() {
		// Listeners are removed before cancel because cancelling an AnimatorSet also reports
		// onAnimationEnd, which would otherwise start the loop again.
		animatorSet.removeAllListeners();
		animatorSet.cancel();
		ArrayList<Animator> animators = animatorSet.getChildAnimations();
		for (Animator animator :  animators) {
			animator.cancel();
		}
		animatorSet = null;
		zoomImage.setAlpha(0f);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Starting needs both a view and visibility; a false hint stops the loop only if one is
		// running.
		if (getView() != null && isVisibleToUser) {
			if (animatorSet == null) {
				startAnimation();
				animatorSet.start();
			}
		} else if (!isVisibleToUser && animatorSet != null) {
			stopAnimation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (animatorSet != null) {
			stopAnimation();
		}
	}
}
