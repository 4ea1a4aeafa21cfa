/*
 * Holds the fixed settings of one tooltip page and turns its button presses into scanner actions:
 * start scan dismisses the tooltip through the owner's scan presenter, and tutorials either flips
 * between the two LEVEL pages or opens tutorial settings.
 */
package cyteria.tooltip;

import androidx.annotation.Nullable;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import app.base.BasePresenter;
import app.base.MvpView;
import app.scan.ScanMode2;
import app.scanner.ScanPresenter;
import app.scanner.ScanView;
import app.scanner.WallTypeChoiceCallback;

public final class TooltipPagePresenter extends BasePresenter<MvpView> implements TooltipPageView {
    public final boolean firstPage;
    /**
     * Must be a WallTypeChoiceCallback when non-null, since both actions cast it to that type.
     */
    public final ScanFlowCallback owner;
    public final ScanMode2 scanType;
    public final WallTypes wallType;
    public final boolean wallTypeSelected;
    public final int videoResId;
    /**
     * Used only in LEVEL mode to switch pages, where it must be non-null.
     */
    public final ScanPageListener dismissListener;

    public TooltipPagePresenter(TooltipPageFragment view, ScanMode2 scanType, @Nullable WallTypes wallType,
                                boolean wallTypeSelected, @Nullable ScanFlowCallback owner,
                                int videoResId, boolean firstPage,
                                @Nullable ScanPageListener dismissListener) {
        super(view);
        this.scanType = scanType;
        this.wallType = wallType;
        this.wallTypeSelected = wallTypeSelected;
        this.videoResId = videoResId;
        this.owner = owner;
        this.firstPage = firstPage;
        this.dismissListener = dismissListener;
    }

    /**
     * Does nothing without an owner. Otherwise the tooltip is dismissed first, and only when this
     * page's wall type differs from the owner's is the scanner view told onDisconnected for lath
     * and plaster or onConnected for any other type; e.g. with the owner holding LATH_AND_PLASTER,
     * a DRY_WALL page calls onConnected.
     */
    public void startScan() {
        if (owner != null) {
            WallTypeChoiceCallback callback = (WallTypeChoiceCallback) owner;
            ScanPresenter scanPresenter = callback.presenter;
            scanPresenter.navigator.dismissTooltip();
            // Switch the scanner's wall type when this page shows a different one
            if (wallType != callback.wallType) {
                MvpView view = scanPresenter.view;
                if (wallType == WallTypes.LATH_AND_PLASTER) {
                    ((ScanView.ScanViewListener) view).onDisconnected();
                } else {
                    ((ScanView.ScanViewListener) view).onConnected();
                }
            }
        }
    }

    public ScanMode2 getScanType() {
        return scanType;
    }

    public boolean isWallTypeSelected() {
        return wallTypeSelected;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    @Nullable
    public WallTypes getWallType() {
        return wallType;
    }

    public int getVideoResId() {
        return videoResId;
    }

    /**
     * LEVEL pages swap to the other page, the first to 1 and the second to 0; other modes open
     * tutorial settings at 0 when an owner exists.
     */
    public void openTutorials() {
        if (scanType == ScanMode2.LEVEL) {
            dismissListener.selectPage(firstPage ? 1 : 0);
        } else if (owner != null) {
            ((WallTypeChoiceCallback) owner).presenter.navigator.openTutorialSettings(0);
        }
    }

    public interface ScanFlowCallback {
    }

    public interface ScanPageListener {
        // Shows the given page of the tooltip pager
        void selectPage(int page);
    }
}
