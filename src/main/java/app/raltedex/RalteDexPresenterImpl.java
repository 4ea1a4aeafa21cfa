package app.raltedex;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManagerImpl;
import app.heap.PrefsUtil;
import app.listeners.ConnectionManager;
import app.navigation.MainNavigator;
import app.settings.prefs.AppSettings;
import app.tasks.TaskRunnable;
import app.telephony.CarrierInfo;
import purchase.dialog.DeferredAction;

/**
 * This class is responsible for connecting a cyteria to a wifi network
 */
public final class RalteDexPresenterImpl extends BasePresenter<RalteDexPresenter.PairingView> implements RalteDexPresenter, CyteriaStateListener, WifiSetupListener {
    /**
     * navigator must be a MainNavigator, and cyteria must be a CyteriaManagerImpl, or the casts
     * throw.
     */
    public final ConnectionManager navigator;
    public final CyteriaManager cyteria;
    public final AppSettings prefs;
    public final String ssid;
    public final CarrierInfo simInfo;
    public final AnalyticsLogger analytics;
    public Boolean usbInserted;

    public RalteDexPresenterImpl(RalteDexFragment view, ConnectionManager navigator, CyteriaManager cyteria, AppSettings prefs, String ssid, CarrierInfo simInfo, AnalyticsLogger analytics) {
        super(view);
        this.navigator = navigator;
        this.cyteria = cyteria;
        this.prefs = prefs;
        this.ssid = ssid;
        this.simInfo = simInfo;
        this.analytics = analytics;
        usbInserted = false;
    }

    @Override
    public void startWifiConnection() {
        ((CyteriaManagerImpl) cyteria).addStateListener(this);
        WifiFlowCallback callback = new WifiFlowCallback(this);
        ((CyteriaManagerImpl) cyteria).connectionState.usbConnected = Boolean.FALSE;
        ((CyteriaManagerImpl) cyteria).cyteriaSdk.connectCyteriaPro(ssid, callback);
    }


    @Override
    public void reconnectDevice() {
        ((CyteriaManagerImpl) cyteria).cyteriaSdk.reconnect();
    }

    @Override
    public boolean isUsbSupported() {
        return ((CyteriaManagerImpl) cyteria).cyteriaSdk.checkIfUsbDeviceSupported();
    }

    @Override
    public void markWifiSetupFinished() {
        // The flag is stored before navigating. It is what onCyteriaUsbRemovedWhileWifiConnected
        // checks later.
        PrefsUtil.putBoolean(prefs.sharedPreferences, "PREFS_FINISHED_WIFI_SETUP", true);
        // Goes to main only when no USB was inserted during pairing and setup is not skipped.
        // Otherwise a later USB removal or onSetupFinished exits.
        if (!usbInserted && !prefs.setupSkipped) {
            usbInserted = false;
            ((MainNavigator) navigator).exitToMain();
        }
    }

    @Override
    public void onCyteriaConnected() {
        logInternetConnection();
        presenter.onCyteriaConnected();
    }

    public void logInternetConnection() {
        String carrier = simInfo.getCarrier();
        CyteriaEvent event = android.support.v4.media.a_2.g("onInternetConnection")
                .addExtra("sim_exists", simInfo.hasSim())
                .addExtra("source", simInfo.getSource().title)
                .addExtra("carrier", carrier).build();
        analytics.handleEvent(event);
    }

    @Override
    public void stopListening() {
        ((CyteriaManagerImpl) cyteria).removeStateListener(this);
    }

    @Override
    public void setSetupSkipped(Boolean setupSkippedRequested) {
        prefs.setupSkipped = setupSkippedRequested;
    }

    @Override
    public boolean isSetupSkipped() {
        return prefs.setupSkipped;
    }

    @Override
    public void onSetupFinished() {
        // Acts only after FINISHED_SETUP is stored, which is a different key from
        // PREFS_FINISHED_WIFI_SETUP.
        if (prefs.sharedPreferences.getBoolean("FINISHED_SETUP", false)) {
            usbInserted = false;
            prefs.setupSkipped = false;
            ((MainNavigator) navigator).exitToMain();
        }
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        // Holds markWifiSetupFinished back from navigating until removal.
        this.usbInserted = true;
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
        this.usbInserted = false;
        // Exits only if Wi-Fi setup already finished; otherwise pairing continues.
        if (prefs.sharedPreferences.getBoolean("PREFS_FINISHED_WIFI_SETUP", false)) {
            prefs.setupSkipped = false;
            ((MainNavigator) navigator).exitToMain();
        }
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        ((CyteriaManagerImpl) cyteria).removeStateListener(this);
        presenter.postToUi(new TaskRunnable(18, this, error));
    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
        ((CyteriaManagerImpl) cyteria).removeStateListener(this);
        if (sensorType == SensorType.WIRELESS) {
            presenter.postToUi(new DeferredAction(this,4));
        }
    }
}
