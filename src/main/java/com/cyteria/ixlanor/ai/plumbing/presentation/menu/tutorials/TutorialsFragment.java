/*
 * Shows the tutorial screen: a ViewPager of three tabs (view modes, how-to, calibration), each
 * page a vertical list of tutorial videos, plus a button that opens an external link. onCreateView
 * builds the tab table and wires the tabs to the pager, and onActivityCreated picks the starting
 * tab from the hosting activity's intent. The pager adapter creates one RecyclerView with a
 * TutorialVideosAdapter per page. Video taps and the link button both go to the presenter, which
 * either navigates to the video or calls back startWhatsTheDrillActivity. The host must be a
 * SettingsActivity, whose toolbar elevation is off while this fragment is resumed.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.tutorials;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPFragment;

public class TutorialsFragment extends MVPFragment<TutorialsPresenter> implements TutorialsPresenter.TutorialsView, View.OnClickListener {

    /**
     * Tab indexes accepted in EXTRA_TUTORIAL; they must match the order of _tabs built in
     * onCreateView: 0 view modes, 1 how-to, 2 calibration.
     */
    public static final int TUTORIAL_SCAN_MODES = 0;
    public static final int TUTORIAL_HOW_TO = 1;
    public static final int TUTORIAL_CALIBRATION = 2;

    /**
     * Intent extra key holding one of the TUTORIAL_ indexes to open first.
     */
    public static final String EXTRA_TUTORIAL = "EXTRA_TUTORIAL";

    TabDesc[] _tabs;
    /**
     * Each entry pairs a name string resource with the raw video resource that is both thumbnailed
     * and passed on when tapped.
     */
    VideoDesc[] _howToVids = {
            new VideoDesc(R.string.video_list_how_to_find_studs, R.raw.how_to_find_studs),
    };
    VideoDesc[] _viewModeVids = {
            new VideoDesc(R.string.video_list_pan_mode, R.raw.pan_mode),
            new VideoDesc(R.string.video_list_images_mode, R.raw.image_mode),
            new VideoDesc(R.string.video_list_expert_mode, R.raw.expert_mode),
    };
    VideoDesc[] _calibrationModeVids = {
            new VideoDesc(R.string.video_list_calibation_tutorial, R.raw.calibration_guide)
    };

    private ViewPager _tutPager;
    private TabLayout _tabLayout;
    private View _whatsTheDrill;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layoutFragment = inflater.inflate(R.layout.tutorials_fragment, container, false);
        _tutPager = (ViewPager) layoutFragment.findViewById(R.id.tutorialsPager);
        _tabLayout = (TabLayout) layoutFragment.findViewById(R.id.tutorialsPagerTabs);
        _whatsTheDrill = layoutFragment.findViewById(R.id.whatsTheDrill);
        _whatsTheDrill.setOnClickListener(this);

        // Built before the adapter is set, because getCount and getPageTitle read it as soon as
        // the pager and tab layout ask for pages.
        _tabs = new TabDesc[] {
                new TabDesc(R.string.tutorials_title_view_modes, _viewModeVids),
                new TabDesc(R.string.tutorials_title_how_to, _howToVids),
                new TabDesc(R.string.tutorials_title_calibration, _calibrationModeVids),
        };

        // Linking the TabLayout first lets it follow the adapter set on the next line and create
        // one tab per page title.
        _tabLayout.setupWithViewPager(_tutPager);
        _tutPager.setAdapter(new TutorialsPagerAdapter());
        return layoutFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle extras = getActivity().getIntent().getExtras();
        // Without the extra, the how-to tab (index 1) is shown.
        int startTab = TUTORIAL_HOW_TO;
        if ((extras != null) && extras.containsKey(EXTRA_TUTORIAL)) {
            startTab = extras.getInt(EXTRA_TUTORIAL);
            // remove the consumed extra so that it won't be used on next creation
            extras.remove(EXTRA_TUTORIAL);
            // getExtras returns a copy, so the pruned bundle has to be written back to the intent
            // for the removal to stick.
            getActivity().getIntent().replaceExtras(extras);
        }
        _tutPager.setCurrentItem(startTab);
    }

    /**
     * Elevation stays off only between onResume and onPause. Both methods cast the host, so they
     * require it to be a SettingsActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((SettingsActivity) getActivity()).enableToolbarElevation(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SettingsActivity) getActivity()).enableToolbarElevation(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.whatsTheDrill) {
            getPresenter().openWhatsTheDrill();
        }
    }

    @Override
    public void startWhatsTheDrillActivity() {
        // Opens the URI held in the whats_the_drill_link string with whatever app handles
        // ACTION_VIEW for it.
        Intent openWhatsTheDrillIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.whats_the_drill_link)));
        startActivity(openWhatsTheDrillIntent);
    }

    class TabDesc {
        int _titleResId;
        VideoDesc[] _vidDesc;

        TabDesc(int titleStrResId, VideoDesc[] vidDesc) {
            _titleResId = titleStrResId;
            _vidDesc = vidDesc;
        }
    }

    class VideoDesc {
        final int _nameStrResId;
        final int _vidRawResId;

        public VideoDesc(int nameStrResId, int vidRawResId) {
            _nameStrResId = nameStrResId;
            _vidRawResId = vidRawResId;
        }
    }

    /**
     * Builds each page in code rather than from a layout, and receives the video taps from every
     * page's list.
     */
    private class TutorialsPagerAdapter extends PagerAdapter implements TutorialVideosAdapter.OnVideoSelectedListener {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getActivity().getString(_tabs[position]._titleResId);
        }

        @Override
        public int getCount() {
            return _tabs.length;
        }

        /**
         * The returned RecyclerView is itself the page key. That is why isViewFromObject compares
         * by identity and destroyItem casts the key back to a View.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            RecyclerView videoList = new RecyclerView(getActivity());
            videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
            videoList.setAdapter(new TutorialVideosAdapter(getActivity(), _tabs[position]._vidDesc, this));
            videoList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every row gets the card shadow inset, rounded to whole pixels, above and
                    // below it, so two adjacent rows are separated by twice that amount.
                    outRect.top = Math.round(getResources().getDimension(R.dimen.cardview_compat_inset_shadow));
                    outRect.bottom = Math.round(getResources().getDimension(R.dimen.cardview_compat_inset_shadow));
                }
            });
            container.addView(videoList);
            return videoList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Forwards the raw resource id unchanged to the presenter.
         */
        @Override
        public void onVideoSelected(int videoRawResId) {
            getPresenter().openTutorialVideo(videoRawResId);
        }
    }
}
