/*
 * Hosts the three setup pages in a ViewPager with a tab indicator and previous/next buttons.
 * onCreateView only finds the views; onActivityCreated creates the adapter and wires the
 * listeners, so pager and adapter are null before it runs. The adapter builds each page by
 * reflection and hands it this fragment's presenter. The presenter connects when the fragment
 * resumes on the third page and stops listening on every pause.
 */
package setup;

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

import app.base.BaseMvpFragment;

public class SetupPagerFragment extends BaseMvpFragment<SetupPresenter> implements View.OnClickListener {

    public ViewPager pager;
    public SetupPagerAdapter adapter;
    public TabLayout indicator;
    public View prevButton;
    public View nextButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setup, container, false);
        pager = root.findViewById(R.id.setup_pager);
        prevButton = root.findViewById(R.id.prev);
        nextButton = root.findViewById(R.id.next);
        indicator = root.findViewById(R.id.pager_indicator);

        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SetupPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setupWithViewPager(pager);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // With three pages, a limit of 2 keeps every page alive from any position, so the video
        // and animation pages keep their state while the user swipes.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Both buttons are shown first and then hidden at the ends; e.g. position 2 equals
                // length 3 - 1, so next is hidden.
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                }
                if (position == adapter.pages.length - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            // Paired with connect in onResume: the presenter stops listening whenever this
            // fragment is paused.
            presenter.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Index 2 is ConnectionFragment in pages, so connection is only attempted when the app
        // resumes on that page.
        if (presenter != null && pager.getCurrentItem() == 2) {
            presenter.connect();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.prev) {
            // Clamped at 0; on page 0, max(0, -1) keeps the pager where it is.
            int prevPage = Math.max(0, pager.getCurrentItem() - 1);
            pager.setCurrentItem(prevPage);
        } else if (id == R.id.next) {
            // Clamped to the last index; on page 2, min(2, 3) keeps it there.
            int nextPage = Math.min(adapter.pages.length - 1, pager.getCurrentItem() + 1);
            pager.setCurrentItem(nextPage);
        }
    }

    public final class SetupPagerAdapter extends FragmentPagerAdapter {

        /**
         * Array order sets page positions; each class is created with newInstance, so it needs a
         * public no-argument constructor and must extend BaseMvpFragment.
         */
        @SuppressWarnings("rawtypes")
        public final Class[] pages = {VideoSetupFragment.class, AnimatedSetupFragment.class,
                ConnectionFragment.class};

        public SetupPagerAdapter(FragmentManager fm) {
            // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT, which keeps setUserVisibleHint calls
            // coming; the video and animation pages use those calls to track screens and start
            // animations.
            super(fm, 0);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Fragment getItem(final int position) {
            try {
                @SuppressWarnings("unchecked") BaseMvpFragment fragment =
                        (BaseMvpFragment) pages[position].newInstance();
                // Uses the outer fragment's presenter, which this non-static inner class can
                // reach.
                fragment.setPresenter(presenter);
                return fragment;
            } catch (Exception e) {
                // Any reflection failure is logged and getItem returns null for that position.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Pages restored by the fragment manager skip getItem, so the presenter is handed to
            // every page here as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof BaseMvpFragment) {
                ((BaseMvpFragment) item).setPresenter(presenter);
            }
            return item;
        }
    }
}
