/*
 * Turns a tab selection into a smooth scroll of the pager to that page, then posts a
 * CenterScrollRunnable for the same position to run after the scroll has begun.
 */
package learnmore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

public final class WallTabListener implements TabLayout.OnTabSelectedListener
{
	public final WallEducationFragment fragment;

	public WallTabListener(final WallEducationFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onTabReselected(final TabLayout.Tab tab)
	{
	}

	@Override
	public void onTabSelected(final TabLayout.Tab tab)
	{
		final SnapController snapController = this.fragment.snapHelper;
		final int position = tab.getPosition();
		final RecyclerView recyclerView = snapController.recyclerView;
		// Tabs selected by WallScrollListener also land here, aimed at the page already shown.
		recyclerView.smoothScrollToPosition(position);
		recyclerView.post(new CenterScrollRunnable(snapController, position));
	}

	@Override
	public void onTabUnselected(final TabLayout.Tab tab)
	{
	}
}
