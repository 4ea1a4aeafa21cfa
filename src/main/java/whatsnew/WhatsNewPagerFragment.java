/*
 * Hosts the what's-new pages in a ViewPager with a tab indicator and prev, next and finish
 * buttons. The page list comes from three boolean extras in a fixed order: plaster intro and zoom,
 * then stud, then hybrid. The adapter creates each page by reflection and gives it its own
 * presenter that shares the pager presenter's callback but has no CyteriaManager. Only the pager's
 * presenter then tracks connection state, between onResume and onPause, and the finish button
 * hands control to it.
 */
package whatsnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseMvpFragment;

public class WhatsNewPagerFragment extends BaseMvpFragment<WhatsNewFragmentContract> implements WhatsNewFragmentContract.WhatsNewFragmentView, View.OnClickListener {
	public ViewPager pager;
	public PagerAdapter adapter;
	public TabLayout pagerIndicator;
	public View prevButton;
	public View nextButton;
	public View finishButton;
	/**
	 * These flags default to false and stay false when extras is null, which leaves the pager with
	 * no pages.
	 */
	public boolean showPlaster;
	public boolean showHybrid;
	public boolean showStud;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_whatsnew_pager, container, false);
		pager = view.findViewById(R.id.whatsnew_pager);
		prevButton = view.findViewById(R.id.prev);
		nextButton = view.findViewById(R.id.next);
		finishButton = view.findViewById(R.id.startFinishWhatsNew);
		pagerIndicator = view.findViewById(R.id.pager_indicator);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (extras != null) {
			showPlaster = extras.getBoolean("SHOW_PLASTER");
			showHybrid = extras.getBoolean("SHOW_HYBRID");
			showStud = extras.getBoolean("SHOW_STUD");
		}

		// Example: SHOW_PLASTER and SHOW_HYBRID true and SHOW_STUD false give PlasterIntro,
		// PlasterZoom, Hybrid, so three pages.
		ArrayList<Class<? extends BaseMvpFragment<WhatsNewFragmentContract>>> fragmentClasses = new ArrayList<>();
		if (showPlaster) {
			fragmentClasses.add(PlasterIntroFragment.class);
			fragmentClasses.add(PlasterZoomFragment.class);
		}
		if (showStud) {
			fragmentClasses.add(StudFragment.class);
		}
		if (showHybrid) {
			fragmentClasses.add(HybridFragment.class);
		}

		adapter = new PagerAdapter(getChildFragmentManager(), fragmentClasses);
		pager.setAdapter(adapter);

		pagerIndicator.setupWithViewPager(pager);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// With three pages, index 0 hides prev, indices 0 and 1 show next, and index 2
				// swaps next for finish; a single page shows finish at once with no prev.
				prevButton.setVisibility(i > 0 ? View.VISIBLE : View.INVISIBLE);
				if (i == adapter.fragmentClasses.size() - 1) {
					nextButton.setVisibility(View.INVISIBLE);
					finishButton.setVisibility(View.VISIBLE);
				} else {
					nextButton.setVisibility(View.VISIBLE);
					finishButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);
		// ViewPager does not report the page already selected when a listener is added, so the
		// listener is called once by hand to set the buttons for the starting page.
		pageChangeListener.onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (presenter != null) {
			presenter.onStart();
		}
	}

	@Override
	public void onPause() {
		if (presenter != null) {
			presenter.onStop();
		}
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.prev) {
			int currentItem = pager.getCurrentItem();
			// Clamped at 0, so prev on the first page stays there.
			currentItem = Math.max(0, currentItem - 1);
			pager.setCurrentItem(currentItem);
		} else if (id == R.id.next) {
			int currentItem = pager.getCurrentItem();
			// Clamped to the last index; with three pages, next at index 2 stays at 2.
			currentItem = Math.min(adapter.fragmentClasses.size() - 1, currentItem + 1);
			pager.setCurrentItem(currentItem);
		} else if (id == R.id.startFinishWhatsNew) {
			presenter.finishWhatsNew();
		}
	}

	public final class PagerAdapter extends FragmentPagerAdapter {
		public final List<Class<? extends BaseMvpFragment<WhatsNewFragmentContract>>> fragmentClasses;

		public PagerAdapter(FragmentManager fm, ArrayList<Class<? extends BaseMvpFragment<WhatsNewFragmentContract>>> fragmentClasses) {
			// Behavior 0 makes the adapter call setUserVisibleHint on its pages, which the stud,
			// hybrid and plaster zoom pages use to start and stop their animations.
			super(fm, 0);
			this.fragmentClasses = fragmentClasses;
		}

		@Override
		public Fragment getItem(int position) {
			try {
				BaseMvpFragment<WhatsNewFragmentContract> fragment = fragmentClasses.get(position).newInstance();
				// Each page presenter gets a null CyteriaManager, so its onStart and onStop skip
				// listener registration, and it shares the pager presenter's callback through
				// getPresenter2.
				fragment.setPresenter(new WhatsNewPresenterImpl((WhatsNewFragmentContract.WhatsNewFragmentView)fragment, presenter.getPresenter2(), null));
				return fragment;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getCount() {
			return fragmentClasses.size();
		}
	}
}
