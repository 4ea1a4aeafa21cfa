package app.wifisetup.alerts;

import androidx.lifecycle.MutableLiveData;

import app.base.Presenter;

/**
 * Provides the required Presenter functionality to the WifiDisabledDialog.
 */
public interface WifiDisabledContract extends Presenter <Object>{

    /**
     * Empty marker; WifiDisabledPresenter casts it to SetupPresenter.WifiCallback.
     */
    interface Callback {
    }


    MutableLiveData<Boolean> getWifiLiveData();
    /**
     * Called once Wi-Fi reports enabled.
     */
    void onWifiResolved();

    void onCancel();
}
