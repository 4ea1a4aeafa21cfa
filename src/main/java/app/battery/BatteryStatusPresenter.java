/*
 * Answers the dialog's battery queries from a CyteriaBatteryInfo that may be null, and asks the
 * dialog to refresh when started. Without battery info, it reports lowest level, 0 percent, not
 * empty and not charging.
 */
package app.battery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BasePresenter;

import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryLevel;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;

/**
 * Battery state presenter.
 */
public final class BatteryStatusPresenter
        extends BasePresenter<BatteryStatusView.Callback>
        implements BatteryStatusView {

    public final CyteriaBatteryInfo batteryInfo;

    public BatteryStatusPresenter(@NonNull BatteryStatusDialog callback,
                                  @Nullable CyteriaBatteryInfo batteryInfo) {
        super(callback);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public final boolean isLowBattery() {
        // A missing info object or a missing level falls back to LOWEST, so an unknown battery
        // counts as low.
        BatteryLevel level = BatteryLevel.LOWEST;
        return (this.batteryInfo!=null && this.batteryInfo.getBatteryLevel()!=null ?
                this.batteryInfo.getBatteryLevel() : level) == level;
    }

    @NonNull
    @Override
    public final BatteryState getBatteryState() {
        boolean isEmpty = false;
        int percent = 0;
        if (this.batteryInfo!=null) {
            final CyteriaBatteryInfo batteryInfo = this.batteryInfo;
            isEmpty = batteryInfo.isEmpty();
            // A null calculated state of charge shows as 0 percent.
            percent = batteryInfo.getCalculatedSoc()!=null ? batteryInfo.getCalculatedSoc() : 0;
        }

        // A new holder is made on each call, so a caller may keep it without it changing later.
        final BatteryState batteryState = new BatteryState();
        batteryState.percent=(percent);
        batteryState.empty=(isEmpty);
        return batteryState;
    }

    @Override
    public final boolean isCharging() {
        return this.batteryInfo!=null && this.batteryInfo.isCharging();
    }

    @Override
    public final void onStart() {
        this.view.refresh();
    }

    public static final class BatteryState {
        public int percent;
        public boolean empty;
    }
}
