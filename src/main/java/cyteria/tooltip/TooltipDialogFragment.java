/*
 * Shows a cancelable tooltip dialog holding a ViewPager of video pages chosen from the presenter's
 * scan type, wall type and expert flag. onCreateDialog builds the TooltipDialog using
 * revealX/revealY, onCreateView wires the pager, arrow buttons and page listener, and
 * onActivityCreated sizes the window from the anchor rectangle and can attach the circular reveal.
 * The inner adapter creates one TooltipPageFragment per page, each with its own
 * TooltipPagePresenter and a listener that lets the page move the pager. Viewing time is reported
 * to the presenter on resume, pause and dismiss, using the length of the current page's video.
 */
package cyteria.tooltip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.tooltip.TooltipDialog;

import java.io.IOException;

import app.base.BaseMvpDialogFragment;
import app.scan.ScanMode2;

public class TooltipDialogFragment extends BaseMvpDialogFragment<ScanTooltipView> implements View.OnClickListener {
    public View rootView;
    public View prevButton;
    public View nextButton;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public TooltipPagerAdapter pagerAdapter;
    public TooltipPagePresenter.ScanFlowCallback scanFlowCallback;
    public DismissCallback dismissCallback;
    public TooltipDialog tooltipDialog;
    /**
     * Screen rectangle of the anchor; its edges must be set before onActivityCreated, which turns
     * them into window bounds.
     */
    public int anchorLeft;
    public int anchorTop;
    public int anchorRight;
    public int anchorBottom;
    /**
     * Reveal origin copied into the dialog by onCreateDialog, so it must be set before the dialog
     * is created; a zero on either axis disables the reveal.
     */
    public int revealX;
    public int revealY;
    /**
     * When true, onActivityCreated attaches the circular reveal to the dialog's content view.
     */
    public boolean revealOnLayout;

    /**
     * Maps scan mode, wall type and page to the raw video for that page; 0 means no video, which
     * makes the page skip its video setup and getVideoDuration return 0. Only ordinal 1 reads the
     * wall type and only ordinal 5 reads the page index, e.g. ordinal 5 with page 1 gives the
     * how-to video.
     */
    public static int getTooltipResId(ScanMode2 scanMode, WallTypes wallType, int pageIndex) {
        // Cases follow the declaration order of the scan modes
        switch (scanMode.ordinal()) {
            case 0:
                return R.raw.tooltip_images;
            case 1:
                return (wallType == WallTypes.LATH_AND_PLASTER)
                        ? R.raw.tooltip_expert_plaster : R.raw.tooltip_expert_normal;
            case 3:
                return R.raw.tooltip_pan;
            case 5:
                if (pageIndex == 0) return R.raw.level_tooltip_setup;
                return R.raw.level_tooltip_how_to;
            default:
                return 0;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Width and height come from the anchor edges, e.g. left 10 and right 110 give width 100.
        tooltipDialog.setWindowBounds(anchorLeft, anchorTop, anchorRight - anchorLeft, anchorBottom - anchorTop);
        if (revealOnLayout) {
            final TooltipDialog tooltip = tooltipDialog;
            tooltip.contentView.addOnLayoutChangeListener(new RevealAnimationListener(tooltip));
        }
    }

    public void updatePagerVisibility() {
        // Only expert mode and LEVEL scans get arrows driven by page changes; in other cases this
        // method leaves the buttons untouched.
        if (presenter.isExpertMode() || presenter.getScanType() == ScanMode2.LEVEL) {
            // The listener is registered before any setCurrentItem call so the jump below also
            // updates the arrows.
            pager.addOnPageChangeListener(pageChangeListener);
            // Lath-and-plaster JET scans open on the second page; every other case stays on page 0
            // with the next arrow shown.
            if (presenter.getWallType() == WallTypes.LATH_AND_PLASTER && presenter.getScanType() == ScanMode2.JET) {
                pager.setCurrentItem(1);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.prevTooltip) {
            // Both arrows clamp to the adapter's range, e.g. with 2 pages a next click on page 1
            // stays on page 1.
            int position = Math.max(0, pager.getCurrentItem() - 1);
            pager.setCurrentItem(position);
        } else if (id == R.id.nextTooltip) {
            int position = Math.min(pagerAdapter.getCount() - 1, pager.getCurrentItem() + 1);
            pager.setCurrentItem(position);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        tooltipDialog = new TooltipDialog(getContext());
        // Touching outside or pressing back dismisses the dialog, which reaches onDismiss and ends
        // the viewing session.
        tooltipDialog.setCanceledOnTouchOutside(true);
        tooltipDialog.setCancelable(true);
        tooltipDialog.centerX = revealX;
        tooltipDialog.centerY = revealY;

        return tooltipDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fragment_scan_tooltip, container, false);
        pager = rootView.findViewById(R.id.tooltip_pager);
        pagerAdapter = new TooltipPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        nextButton = rootView.findViewById(R.id.nextTooltip);
        prevButton = rootView.findViewById(R.id.prevTooltip);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // Shows both arrows, then hides prev on the first page and next on the last; with 2 pages,
        // page 0 shows only next and page 1 only prev.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                }

                if (position == pagerAdapter.getCount() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        };
        // Must run after the adapter and buttons exist, since it may change the page and button
        // visibility.
        updatePagerVisibility();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the session before the callback and super run, while the pager's current page is
        // still available for the video length.
        presenter.trackTooltipStop(getVideoDuration());
        if (dismissCallback != null) dismissCallback.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens a viewing session named after the scan type; TooltipPresenter only opens one when
        // none is open.
        presenter.trackTooltipStart(getActivity().getString(presenter.getScanType().nameResId));
    }

    @Override
    public void onPause() {
        // Closes the session on pause; with TooltipPresenter a later dismiss then finds no open
        // session and sends no second event.
        presenter.trackTooltipStop(getVideoDuration());
        super.onPause();
    }

    /**
     * Reads the duration in milliseconds of the current page's video from its metadata; returns 0
     * when the page has no video or the fragment has no context, which suppresses the stop event.
     */
    public long getVideoDuration() {
        long duration = 0;
        int resId = getTooltipResId(presenter.getScanType(), presenter.getWallType(), pager.getCurrentItem());

        if (resId != 0 && getContext() != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Raw resources are addressed by an android.resource URI built from the package name
            // and resource id.
            retriever.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId));
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        return duration;
    }

    public final class TooltipPagerAdapter extends FragmentPagerAdapter {

        public TooltipPagerAdapter(FragmentManager fm) {
            // Behavior 0 keeps the user-visible-hint callbacks, which the page fragment uses to
            // start and pause its video.
            super(fm, 0);
        }

        @Override
        public int getCount() {
            // Page count is 2 for ordinal 5, 2 for ordinal 1 in expert mode, otherwise 1; a
            // non-expert ordinal 1 falls through to the default.
            ScanMode2 type = TooltipDialogFragment.this.presenter.getScanType();
            // Cases follow the declaration order of the scan modes
            switch (type.ordinal()) {
                case 5:
                    return 2;
                case 1:
                    if (TooltipDialogFragment.this.presenter.isExpertMode()) return 2;
                default:
                    return 1;
            }
        }

        @Override
        public Fragment getItem(int position) {
            try {
                TooltipPageFragment fragment = new TooltipPageFragment();
                final ScanMode2 scanState = TooltipDialogFragment.this.presenter.getScanType();
                WallTypes wallType = TooltipDialogFragment.this.presenter.getWallType();
                // In expert mode page 0 is drywall and page 1 lath and plaster, whatever wall type
                // the presenter holds.
                if (TooltipDialogFragment.this.presenter.isExpertMode()) {
                    wallType = (position == 0) ? WallTypes.DRY_WALL : WallTypes.LATH_AND_PLASTER;
                }
                // The expert flag is passed as the page's wall-type-selected flag, and the
                // first-page flag is true only on page 0 of a LEVEL scan.
                fragment.setPresenter(new TooltipPagePresenter(fragment, TooltipDialogFragment.this.presenter.getScanType(), wallType, TooltipDialogFragment.this.presenter.isExpertMode(), TooltipDialogFragment.this.scanFlowCallback, TooltipDialogFragment.getTooltipResId(scanState, wallType, position), (scanState == ScanMode2.LEVEL && position == 0), new TooltipPagePresenter.ScanPageListener() {
                    @Override
                    public void selectPage(int page) {
                        // Lets a page move the pager, e.g. the LEVEL tutorials button switching
                        // between its two pages.
                        pager.setCurrentItem(page);
                    }
                }));
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
