/*
 * Shows tutorial videos on three tabbed pages. The presenter calls showTutorials with three lists.
 * That call fills sections, links the tabs to the pager, attaches the pager adapter and picks the
 * starting tab. Each page is a RecyclerView whose VideoListAdapter uses the pager adapter as its
 * callback, so a row tap goes back through getFragment() to presenter.openVideo. The adapter's
 * getCount reads sections.length, so sections must be assigned before setAdapter. onResume and
 * onPause turn the host activity's toolbar outline off and on.
 */
package app.tutorials;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import app.base.BaseMvpFragment;
import app.listeners.BrowserLauncher;

import java.util.ArrayList;
import java.util.List;

public class TutorialsFragment extends BaseMvpFragment<TutorialsView> implements
        TutorialsView.TutorialsListener, View.OnClickListener {

    private ViewPager pager;
    private TabLayout tabs;
    private View drillButton;

    /**
     * Stays null until showTutorials runs. Each index is a pager position, so this order is also
     * the tab order.
     */
    private TutorialSection[] sections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tutorials_fragment, container, false);

        this.pager = view.findViewById(R.id.tutorialsPager);
        this.tabs = view.findViewById(R.id.tutorialsPagerTabs);
        this.drillButton = view.findViewById(R.id.whatsTheDrill);

        // The fragment handles this click itself, and onClick tells views apart by id.
        drillButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        // Restores an outline taken from the toolbar's background when this screen leaves, so
        // other screens get it back. The cast requires the host activity to be a SettingsActivity.
        super.onPause();
        ((SettingsActivity)this.getActivity()).toolbar.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    @Override
    public void onResume() {
        // A null outline provider gives the toolbar no outline, so it casts no elevation shadow
        // above the tabs while this fragment is showing.
        super.onResume();
        ((SettingsActivity)this.getActivity()).toolbar.setOutlineProvider(null);
    }

    @Override
    public void showTutorials(ArrayList<TutorialVideo> howToVideos, ArrayList<TutorialVideo> viewModesVideos,
                              ArrayList<TutorialVideo> calibrationVideos) {

        // Tab positions come from this order: 0 is view modes, 1 is how-to and 2 is calibration.
        sections = new TutorialSection[] {
                new TutorialSection(R.string.tutorials_title_view_modes, viewModesVideos),
                new TutorialSection(R.string.tutorials_title_how_to, howToVideos),
                new TutorialSection(R.string.tutorials_title_calibration, calibrationVideos)
        };

        // The tabs are linked first and take their labels from getPageTitle of the adapter set on
        // the next line.
        tabs.setupWithViewPager(pager);
        pager.setAdapter(new TutorialsPagerAdapter());

        // Index 1 is the how-to section in the array above.
        int extraTutorial = 1; // start on the how-to tab by default

        Intent intent = this.getActivity().getIntent();
        Bundle extras = intent.getExtras();

        // The extra is read once, then removed and written back to the intent. A later
        // showTutorials call for the same activity therefore starts on tab 1 again instead of
        // reusing the requested tab.
        if (extras != null && extras.containsKey("EXTRA_TUTORIAL")) {
            extraTutorial = extras.getInt("EXTRA_TUTORIAL");
            extras.remove("EXTRA_TUTORIAL");
            intent.replaceExtras(extras);
        }

        // ViewPager limits the index to the valid range, so an extra of 5 with three sections
        // opens tab 2.
        pager.setCurrentItem(extraTutorial);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.whatsTheDrill) {
            // The URL comes from a string resource and is opened through BrowserLauncher.
            BrowserLauncher.openUrl(this.getActivity(), getString(R.string.whats_the_drill_link));
        }
    }

    /**
     * Pairs a tab's title string resource with its videos. It keeps the reference to the list it
     * is given.
     */
    public final class TutorialSection {
        final int titleRes;
        final List<TutorialVideo> videos;

        public TutorialSection(@StringRes int titleRes, ArrayList<TutorialVideo> videos) {
            this.titleRes = titleRes;
            this.videos = videos;
        }
    }

    /**
     * Creates one page per section. It is also the ItemClickCallback handed to every
     * VideoListAdapter, and ItemClickListener casts it back to reach the fragment.
     */
    public final class TutorialsPagerAdapter extends PagerAdapter
            implements VideoListAdapter.ItemClickCallback {
        @Override
        public int getCount() {
            return sections.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new RecyclerView and adapter whenever the pager instantiates that
            // position. destroyItem only removes the view.
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            VideoListAdapter adapter = new VideoListAdapter(getActivity(), sections[position].videos, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT));

            // Adds space above and below every row equal to the card shadow inset dimension,
            // rounded to whole pixels. For example, 2.5 px becomes 3.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    outRect.top = Math.round(
                            getFragment().getResources().getDimension(R.dimen.cardview_compat_inset_shadow));
                    outRect.bottom = Math.round(
                            getFragment().getResources().getDimension(R.dimen.cardview_compat_inset_shadow));
                }
            });

            container.addView(recyclerView);

            // The returned view also serves as the page key, which isViewFromObject checks by
            // identity.
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View view = (View)(object);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is resolved from the section's string resource each time the tab asks for
            // it.
            return getActivity().getString(sections[position].titleRes);
        }

        /**
         * The item decoration and ItemClickListener both use this to reach the outer fragment.
         */
        final TutorialsFragment getFragment() { return TutorialsFragment.this; }
    }
}
