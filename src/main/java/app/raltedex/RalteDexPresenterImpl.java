/*
 * Drives Wi-Fi pairing of a Cyteria device and decides when setup leaves for the main screen.
 * startWifiConnection registers this object for device state events and starts the SDK flow with a
 * WifiFlowCallback. Flow steps and state events then become view calls, analytics events or error
 * screens through the SetupPresenter navigator. usbInserted, the skipped-setup flag in AppSettings
 * and two stored preference flags together gate exitToMain, which markWifiSetupFinished,
 * onSetupFinished or USB removal can reach. A failed connection or a disconnect unregisters the
 * listener.
 */
package app.raltedex;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WiFiConnectionError;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WiFiException;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.heap.PrefsUtil;
import app.listeners.ConnectionManager;
import app.settings.prefs.AppSettings;
import app.carrier.CarrierInfo;
import app.connection.ConnectionErrorFragment;
import app.ui.fragment.SetupPresenter;
import app.wifisetup.CyteriaDisconnectedFragment;
import app.wireless.error.SomethingWentWrongFragment;
import cyteria.unavailable.CyteriaUnavailableFragment;
import wifierror.SomethingHappenedFragment;
import purchase.dialog.DeferredAction;

/**
 * This class is responsible for connecting a cyteria to a wifi network
 */
public final class RalteDexPresenterImpl extends BasePresenter<RalteDexPresenter.PairingView> implements RalteDexPresenter, CyteriaStateListener, WifiSetupListener {
    /**
     * navigator must be a SetupPresenter, and cyteria must be a CyteriaManager2, or the casts
     * throw.
     */
    public final ConnectionManager navigator;
    public final CyteriaManager cyteria;
    public final AppSettings prefs;
    /**
     * Network name given to the SDK connect call and to the Wi-Fi error screen.
     */
    public final String ssid;
    public final CarrierInfo simInfo;
    public final AnalyticsLogger analytics;
    /**
     * True while a USB device is plugged in during the Wi-Fi connection; it holds back navigation
     * in markWifiSetupFinished.
     */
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
        ((CyteriaManager2) cyteria).addStateListener(this);
        WifiFlowCallback callback = new WifiFlowCallback(this);
        ((CyteriaManager2) cyteria).scanSettings.cachedFlag = Boolean.FALSE;
        ((CyteriaManager2) cyteria).cyteria.connectCyteriaPro(ssid, callback);
    }


    @Override
    public void reconnectDevice() {
        ((CyteriaManager2) cyteria).cyteria.reconnect();
    }

    @Override
    public boolean isUsbSupported() {
        return ((CyteriaManager2) cyteria).cyteria.checkIfUsbDeviceSupported();
    }

    @Override
    public void markWifiSetupFinished() {
        // The flag is stored before navigating. It is what onCyteriaUsbRemovedWhileWifiConnected
        // checks later.
        PrefsUtil.putBoolean(prefs.preferences, "PREFS_FINISHED_WIFI_SETUP", true);
        // Example: with USB inserted, the stored flag is set but nothing navigates; a later USB
        // removal reads that flag and exits.
        if (!usbInserted && !prefs.otherCachedFlag) {
            usbInserted = false;
            ((SetupPresenter) navigator).exitToMain();
        }
    }

    /**
     * Logs the connection, then the view shows the connected step, whose animation end calls
     * markWifiSetupFinished.
     */
    @Override
    public void onCyteriaConnected() {
        logInternetConnection();
        view.onCyteriaConnected();
    }

    /**
     * Builds one analytics event from SIM presence, the network source title and the carrier name;
     * WifiFlowCallback also calls this once Wi-Fi connects.
     */
    public void logInternetConnection() {
        String carrier = simInfo.getCarrierName();
        CyteriaEvent event = new CyteriaEvent.Builder().setName("onInternetConnection")
                .addExtra("sim_exists", simInfo.isSimPresent())
                .addExtra("source", simInfo.getNetworkSource().title)
                .addExtra("carrier", carrier).build();
        analytics.handleEvent(event);
    }

    @Override
    public void stopListening() {
        ((CyteriaManager2) cyteria).removeStateListener(this);
    }

    /**
     * The flag lives on the shared AppSettings object, so every holder of that object sees the
     * change.
     */
    @Override
    public void setSetupSkipped(Boolean setupSkippedRequested) {
        prefs.otherCachedFlag = setupSkippedRequested;
    }

    @Override
    public boolean isSetupSkipped() {
        return prefs.otherCachedFlag;
    }

    @Override
    public void onSetupFinished() {
        // Navigates only if the FINISHED_SETUP preference is true, which defaults to false;
        // otherwise nothing changes.
        if (prefs.preferences.getBoolean("FINISHED_SETUP", false)) {
            usbInserted = false;
            prefs.otherCachedFlag = false;
            ((SetupPresenter) navigator).exitToMain();
        }
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        // Only records the insertion; navigation waits until removal or until setup finishes.
        this.usbInserted = true;
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
        this.usbInserted = false;
        // Exits only once markWifiSetupFinished has stored its flag; an earlier removal just
        // clears usbInserted.
        if (prefs.preferences.getBoolean("PREFS_FINISHED_WIFI_SETUP", false)) {
            prefs.otherCachedFlag = false;
            ((SetupPresenter) navigator).exitToMain();
        }
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        ((CyteriaManager2) cyteria).removeStateListener(this);
        view.postToUi(() -> showConnectionError(error));
    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
        ((CyteriaManager2) cyteria).removeStateListener(this);
        if (sensorType == SensorType.WIRELESS) {
            view.postToUi(new DeferredAction(this,4));
        }
    }

    /**
     * Hides the pairing progress and opens the error screen that fits the error: -26 (socket
     * timeout) shows the disconnected screen, -21 (connected to another phone) the
     * something-happened screen, -14 with a WiFiException the screen of its Wi-Fi error, and
     * anything else the something-went-wrong screen.
     */
    public void showConnectionError(CyteriaConnectionError error) {
        view.onDismissRequested();
        // The default screen stays for every code and Wi-Fi error not matched below, including -14
        // without a WiFiException.
        Class<? extends ConnectionErrorFragment> dialogClass = SomethingWentWrongFragment.class;
        if (error.getErrorCode() == -26) {
            dialogClass = CyteriaDisconnectedFragment.class;
        } else if (error.getErrorCode() == -21) {
            dialogClass = SomethingHappenedFragment.class;
        } else if (error.getErrorCode() == -14 && error.getThrowable() instanceof WiFiException) {
            // A failure to reach the Cyteria's network gives the unavailable screen, a disabled
            // Wi-Fi the disconnected screen.
            WiFiConnectionError wifiError = ((WiFiException) error.getThrowable()).getError();
            if (wifiError == WiFiConnectionError.FailedToConnectToNetwork
                    || wifiError == WiFiConnectionError.NetworkUnavailable) {
                dialogClass = CyteriaUnavailableFragment.class;
            } else if (wifiError == WiFiConnectionError.WifiDisabled) {
                dialogClass = CyteriaDisconnectedFragment.class;
            }
        }
        ((SetupPresenter) navigator).showPairingWifiError(error, ssid, dialogClass);
    }
}
