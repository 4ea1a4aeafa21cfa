/*
 * Contract between the battery presenter and its dialog: the presenter answers state queries, and
 * the Callback side redraws when refresh is called.
 */
package app.battery;

import app.base.MvpView;
import app.base.Presenter;

public interface BatteryStatusView extends Presenter<BatteryStatusView.Callback> {

    boolean isLowBattery();

    BatteryStatusPresenter.BatteryState getBatteryState();

    boolean isCharging();

    interface Callback extends MvpView<BatteryStatusView> {
        void refresh();
    }
}
