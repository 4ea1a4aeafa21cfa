/*
 * Presenter behind WifiDisabledDialog. It logs the Wi-Fi-off alert event when it is built and
 * exposes the WifiStateMonitor's stateObserver as the dialog's LiveData. Cancel finishes the
 * activity through the callback's SetupPresenter. Resolving resumes pairing with the callback's
 * device name. The callback is received as a WifiCallback and stored as Callback, so the casts
 * back to WifiCallback succeed.
 */
package app.wifisetup.alerts;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.ui.fragment.SetupFragment;
import app.ui.fragment.SetupPresenter;
import app.heap.PrefsUtil;

/**
 * Presenter for the WifiDisabledDialog.
 */

public class WifiDisabledPresenter extends BasePresenter<Object> implements WifiDisabledContract{
    public final WifiStateMonitor wifiState;
    public final Callback callback;

    public WifiDisabledPresenter(WifiDisabledDialog view, WifiStateMonitor wifiState,
                                 AnalyticsLogger analyticsLogger, SetupPresenter.WifiCallback callback) {
        super(view);
        this.wifiState = wifiState;
        this.callback = callback;

        // The event is logged once for each presenter built, not for each time the dialog is
        // shown.
        PrefsUtil.logEvent("onWiFiSetup_WiFiTurnedOffAlert", analyticsLogger);
    }



    @Override
    public MutableLiveData<Boolean> getWifiLiveData() {
        return wifiState.stateObserver;
    }

    @Override
    public void onCancel() {
        // With a null callback, Cancel does nothing beyond the dialog's own dismiss.
        if (callback != null) {
            SetupPresenter.WifiCallback cb = (SetupPresenter.WifiCallback) callback;
            cb.presenter.finishActivity();
        }
    }


    /**
     * Wi-Fi is back on; pair directly, or go through the permission flow while location is off.
     */
    @Override
    public void onWifiResolved() {
        if (callback != null) {
            SetupPresenter.WifiCallback cb = (SetupPresenter.WifiCallback) callback;
            SetupPresenter setupPresenter = cb.presenter;
            // setupPresenter.host must be a SetupFragment, otherwise this cast throws.
            FragmentActivity activity = ((SetupFragment) setupPresenter.host).getHostActivity();
            boolean locationOff = setupPresenter.permissionChecker.isLocationOff(activity);
            String name = cb.name;
            // When location is off, pairing goes through checkPermissionsAndPair; otherwise the
            // pairing dialog opens directly for the same name.
            if (locationOff) {
                setupPresenter.checkPermissionsAndPair(name);
            } else {
                setupPresenter.showPairingDialog(name);
            }
        }
    }




}
