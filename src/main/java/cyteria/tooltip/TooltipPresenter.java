/*
 * Keeps the current scan state for the tooltip dialog and reports tooltip viewing to analytics as
 * start and stop events. tooltipSession holds the tooltip name and start time between a start and
 * the next stop.
 */
package cyteria.tooltip;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.base.MvpView;
import app.scan.ScanMode2;
import app.carrier.CarrierInfo;

public final class TooltipPresenter extends BasePresenter<MvpView> implements ScanTooltipView {
    public AnalyticsLogger analytics;
    public ScanMode2 scanType;
    public WallTypes wallType;
    public boolean expertMode;
    /**
     * Null when no session is open; its first value is the name and its second the start time in
     * milliseconds.
     */
    public CarrierInfo tooltipSession;

    public TooltipPresenter(MvpView view) {
        super(view);
    }

    public ScanMode2 getScanType() {
        return scanType;
    }

    /**
     * The third argument is stored as the expert flag that controls paging.
     */
    public void setScanState(ScanMode2 scanType, WallTypes wallType, boolean expertMode) {
        this.scanType = scanType;
        this.wallType = wallType;
        this.expertMode = expertMode;
    }

    public void trackTooltipStart(String tooltipName) {
        // Only the first start opens a session, so repeated resumes keep the original start time.
        if (tooltipSession == null) {
            Long start = System.currentTimeMillis();
            tooltipSession = new CarrierInfo(5, tooltipName, start);
            analytics.handleEvent(new CyteriaEvent.Builder()
                    .setName("onUITooltipStarting")
                    .addExtra("tooltip_name", tooltipName)
                    .addExtra("start_time_mili_sec", start.doubleValue()).build());
        }
    }

    public void trackTooltipStop(long videoDuration) {
        // No event is sent without a session or with a zero duration, which also avoids dividing
        // by zero; the session is cleared either way.
        if (tooltipSession != null && videoDuration > 0) {
            String tooltipName = (String) tooltipSession.first;
            Long startTime = (Long) tooltipSession.second;
            Long totalTime = System.currentTimeMillis() - startTime;
            // Watched share of the video in percent, truncated; e.g. 15000 ms over a 10000 ms
            // video gives 150, so it can exceed 100.
            Long videoPercentage = ((long) (((double) totalTime / videoDuration) * 100));
            analytics.handleEvent(new CyteriaEvent.Builder()
                    .setName("onUITooltipStopping")
                    .addExtra("tooltip_name", tooltipName)
                    .addExtra("start_time_mili_sec", startTime.doubleValue())
                    .addExtra("total_time_mili_sec", totalTime.doubleValue())
                    .addExtra("video_percentage", videoPercentage)
                    .build());
        }
        tooltipSession = null;
    }

    @Override
    public boolean isExpertMode() {
        return expertMode;
    }

    @Override
    public WallTypes getWallType() {
        return wallType;
    }
}
