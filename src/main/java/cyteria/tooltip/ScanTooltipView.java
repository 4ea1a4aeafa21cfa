/*
 * Contract between the tooltip dialog fragment and its presenter: scan state setters and getters
 * plus start and stop hooks for tooltip viewing analytics.
 */
package cyteria.tooltip;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import app.base.MvpView;
import app.base.Presenter;
import app.scan.ScanMode2;

public interface ScanTooltipView extends Presenter<MvpView> {
    ScanMode2 getScanType();

    void setScanState(ScanMode2 scanMode, WallTypes wallType, boolean wallTypeSelected);

    void trackTooltipStart(String tooltipName);

    void trackTooltipStop(long videoDuration);

    boolean isExpertMode();

    WallTypes getWallType();
}
