package app.wifisetup.alerts;

import android.content.Context;

import app.base.Presenter;

/**
 * Provides the required Presenter functionality to the LocationDisabledDialog.
 */
public interface LocationDialogContract extends Presenter <Object>{

    /**
     * Empty marker; the presenter casts it to SetupPresenter.LocationCallback.
     */
    interface Callback {
    }

    LocationStateMonitor.LocationLiveData getLocationLiveData();

    /**
     * True means location services are off. onGranted follows once they are on.
     */
    boolean isLocationOff(Context context);

    void onCancel();
    void onGranted();
}
