package app.wifisetup.alerts;

import android.content.Context;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.ui.fragment.SetupPresenter;

/**
 * Presenter for the LocationDisabledDialog.
 */

public class LocationDialogPresenter extends BasePresenter<Object> implements LocationDialogContract{
    public final LocationStateMonitor locationState;
    public final AnalyticsLogger analytics;

    /**
     * Holds a SetupPresenter.LocationCallback typed as Callback; onCancel and onGranted cast it
     * back.
     */
    public final Callback callback;

    public LocationDialogPresenter(LocationDisabledDialog view, LocationStateMonitor stateMonitor,
                                   AnalyticsLogger analyticsLogger, SetupPresenter.LocationCallback callback) {
        super(view);
        this.locationState = stateMonitor;
        this.callback = callback;
        this.analytics = analyticsLogger;

    }

    /**
     * Returns the LiveData of the LocationStateMonitor.
     */
    @Override
    public LocationStateMonitor.LocationLiveData getLocationLiveData() {
        return locationState.liveData;
    }

    /**
     * User used the 'exit' button in the Location dialog; finish the application.
     */
    @Override
    public void onCancel() {
        CyteriaEvent locationEvent = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_LocationAlertCancelled")
                .build();
        analytics.handleEvent(locationEvent);
        // The event is logged even with no callback, but then the activity is not finished.
        if (callback!=null) {
            SetupPresenter.LocationCallback lCb = (SetupPresenter.LocationCallback) callback;
            lCb.presenter.finishActivity();
        }
    }

    /**
     * User chose to turn the location services on; try to connect now.
     */
    @Override
    public void onGranted() {
        CyteriaEvent locationEvent = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_LocationAlertGranted")
                .build();
        analytics.handleEvent(locationEvent);
        if (callback != null) {
            SetupPresenter.LocationCallback lCb = (SetupPresenter.LocationCallback) callback;
            // Pairing resumes with the device name stored in the callback.
            lCb.presenter.checkWifiAndPair(lCb.name);
        }
    }

    /**
     * Determines the state of the Location service.
     * @return true when it is off
     */
    @Override
    public boolean isLocationOff(Context context) {
        // Delegates to the static check, which only reports "off" on API 26–28 and returns false
        // elsewhere.
        return locationState.isLocationOff(context);
    }

}
