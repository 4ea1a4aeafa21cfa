/*
 * Drives page changes in the wall pager. While scrolling, it fades Learn more out when the snapped
 * page is not type 1 and fades Done out when that page is not the last. When scrolling stops, it
 * records the new page, rebinds pages, syncs the tab dots and fades the buttons back in. It shares
 * the fragment's animator fields with the four fade listeners, which null them when a fade stops,
 * so a non-null field means that fade is in progress.
 */
package learnmore;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.tabs.TabLayout;

public final class WallScrollListener extends RecyclerView.OnScrollListener
{
	public final WallEducationFragment fragment;

	public WallScrollListener(final WallEducationFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(
			@SuppressWarnings("NullableProblems") final RecyclerView recyclerView,
			final int newState)
	{
		super.onScrollStateChanged(recyclerView, newState);

		final SnapController snapController = this.fragment.snapHelper;
		final SnapHelper pageSnapHelper = snapController.snapHelper;
		final RecyclerView.LayoutManager layoutManager = snapController.layoutManager;
		// The page is the one whose view the snap helper would settle on, or -1 when no such view
		// is found.
		final View snapView = pageSnapHelper.findSnapView(layoutManager);
		final int position;
		if (snapView != null)
		{
			position = layoutManager.getPosition(snapView);
		}
		else
		{
			position = -1;
		}

		// When scrolling settles on a different page, both the old and the new page are rebound so
		// the video stops on one and starts on the other. Learn more and Done are checked at every
		// rest, so a drag that comes back to their page shows them again.
		if (newState == RecyclerView.SCROLL_STATE_IDLE)
		{
			if (position != this.fragment.currentPosition)
			{
				final int oldPosition = this.fragment.currentPosition;
				this.fragment.currentPosition = position;
				if (this.fragment.recyclerView.getAdapter() != null)
				{
					this.fragment.recyclerView.getAdapter().notifyItemChanged(oldPosition);
					this.fragment.recyclerView.getAdapter().notifyItemChanged(position);
				}
				final TabLayout.Tab tab = this.fragment.pagerIndicator.getTabAt(this.fragment.currentPosition);
				if (tab != null)
				{
					tab.select();
				}
			}
			// Learn more fades in over 250 ms only on a type 1 page. A running fade-out is ended
			// first, and nothing starts if a fade-in is already running or the button is not fully
			// transparent.
			if (this.fragment.adapter.getItemViewType(this.fragment.currentPosition) == 1)
			{
				if (this.fragment.learnMoreFadeOutAnimator != null)
				{
					this.fragment.learnMoreFadeOutAnimator.end();
				}
				if (this.fragment.learnMoreFadeInAnimator == null && this.fragment.learnMoreButton.getAlpha() == 0)
				{
					final ObjectAnimator anim = ObjectAnimator.ofFloat(this.fragment.learnMoreButton, "alpha", 0f, 1f);
					anim.addListener(new ShowLearnMoreListener(this.fragment));
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setDuration(250);
					this.fragment.learnMoreFadeInAnimator = anim;
					anim.start();
				}
			}
			// Done fades in whenever the pager rests on the last page, for example position 2 of
			// three pages.
			if (this.fragment.currentPosition == (this.fragment.adapter.items.size() - 1))
			{
				WallEducationFragment.fadeInDoneButton(this.fragment);
			}
		}
	}

	@Override
	public void onScrolled(
			@SuppressWarnings("NullableProblems") final RecyclerView recyclerView,
			final int dx,
			final int dy)
	{
		// Runs on every scroll frame, so the fades below are guarded by their animator fields and
		// by exact alpha checks, which make each start at most once per change.
		super.onScrolled(recyclerView, dx, dy);
		final SnapController snapController = this.fragment.snapHelper;
		final SnapHelper pageSnapHelper = snapController.snapHelper;
		final RecyclerView.LayoutManager layoutManager = snapController.layoutManager;
		final View snapView = pageSnapHelper.findSnapView(layoutManager);
		final int position;
		if (snapView != null)
		{
			position = layoutManager.getPosition(snapView);
		}
		else
		{
			position = -1;
		}
		// Leaving a type 1 page ends any fade-in, which snaps alpha to 1, then fades Learn more
		// out over 200 ms; HideLearnMoreListener detaches its click listener.
		if (this.fragment.adapter.getItemViewType(position) != 1)
		{
			if (this.fragment.learnMoreFadeInAnimator != null)
			{
				this.fragment.learnMoreFadeInAnimator.end();
			}
			if (this.fragment.learnMoreFadeOutAnimator == null && this.fragment.learnMoreButton.getAlpha() == 1f)
			{
				final ObjectAnimator anim = ObjectAnimator.ofFloat(this.fragment.learnMoreButton, "alpha", 1f, 0f);
				anim.addListener(new HideLearnMoreListener(this.fragment));
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setDuration(200);
				this.fragment.learnMoreFadeOutAnimator = anim;
				anim.start();
			}
		}
		// Done fades out over 200 ms as soon as the snapped page is not the last; reaching the
		// last page mid-scroll already starts its fade-in.
		if (position != (this.fragment.adapter.items.size() - 1))
		{
			if (this.fragment.doneFadeInAnimator != null)
			{
				this.fragment.doneFadeInAnimator.end();
			}
			if (this.fragment.doneFadeOutAnimator == null && this.fragment.doneButton.getAlpha() == 1f)
			{
				final ObjectAnimator anim = ObjectAnimator.ofFloat(this.fragment.doneButton, "alpha", 1f, 0f);
				anim.addListener(new FadeOutDoneListener(this.fragment));
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setDuration(200);
				this.fragment.doneFadeOutAnimator = anim;
				anim.start();
			}
		}
		else
		{
			WallEducationFragment.fadeInDoneButton(this.fragment);
		}
	}
}
