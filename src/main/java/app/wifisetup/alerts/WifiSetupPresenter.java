/*
 * Presenter for the Wi-Fi setup screen. It turns user actions into analytics events on
 * AnalyticsLogger and into navigation calls on the SetupPresenter it keeps. While it is started,
 * it also listens to Cyteria state so that a USB connection can redirect the flow. onStart adds
 * the state listener and stopListening removes it, so the two calls must be paired. onContinue
 * pairs straight away with a Cyteria id taken from the deep link, and may show a promo dialog
 * first; without an id it opens the QR scan.
 */
package app.wifisetup.alerts;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsLogger;
import app.deeplink.DeeplinkData;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.promo.EventTrigger;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.listeners.ConnectionManager;
import app.ui.fragment.SetupPresenter;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.WifiSetupFragment;
import dialogs.DialogLauncher;

/**
 * Wi-Fi Setup Presenter
 */
public final class WifiSetupPresenter extends BasePresenter<Object> implements WifiSetupView, CyteriaStateListener {

    /**
     * Holds the AppSettings. onCyteriaConnecting reads the last connected device from it.
     */
    public final AppSettings connectionManager;
    /**
     * onContinue uses it to show the dialog for an event trigger found by the PromoManager.
     */
    public final DialogLauncher connector;
    public final FragmentManager fragmentManager;
    public final DeeplinkData deepLinkData;
    /**
     * Looked up by event name for a trigger that goes with the connect attempt.
     */
    public final PromoManager deepLinkResolver;
    /**
     * Typed as ConnectionManager, but set from the SetupPresenter argument and cast back to
     * SetupPresenter at every navigation call, so those casts need that type.
     */
    public final ConnectionManager navigator;
    public final AnalyticsLogger tracker;
    public final CyteriaManager cyteriaManager;

    /**
     * Constructor 
     */
    public WifiSetupPresenter(final WifiSetupFragment wifiSetupFragment, final SetupPresenter setupPresenter, final AppSettings appSettings, final AnalyticsLogger analyticsLogger,
            final DeeplinkData deeplinkData, final PromoManager promoManager,
            final DialogLauncher dialogLauncher, final FragmentManager fragmentManager, final CyteriaManager cyteriaManager) {
        super(wifiSetupFragment);
        this.navigator = setupPresenter;
        this.connectionManager = appSettings;
        this.tracker = analyticsLogger;
        this.deepLinkData = deeplinkData;
        this.deepLinkResolver = promoManager;
        this.connector = dialogLauncher;
        this.fragmentManager = fragmentManager;
        // Adding and removing the state listener casts this to CyteriaManager2, so only that
        // implementation works here.
        this.cyteriaManager = cyteriaManager;
    }

    /* (non-Javadoc)
     * @see app.wifisetup.alerts.WifiSetupView#stopListening()
     */
    @Override
    public final void stopListening() {
        ((CyteriaManager2) cyteriaManager).removeStateListener(this);
    }

    /* (non-Javadoc)
     * @see app.wifisetup.alerts.WifiSetupView#onChooseAnotherCyteria()
     */
    @Override
    public final void onChooseAnotherCyteria() {
        // Both "choose another" and "different Cyteria" return to the start of setup. They differ
        // only in event name and the source extra.
        final CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_ChooseAnotherCyteria").addExtra("source", "Ledmap")
                .build();
        this.tracker.handleEvent(event);
        ((SetupPresenter) this.navigator).popBackStackToStart();
    }

    /* (non-Javadoc)
     * @see app.wifisetup.alerts.WifiSetupView#getTracker()
     */
    @Override
    public final AnalyticsLogger getTracker() {
        return this.tracker;
    }

    /* (non-Javadoc)
     * @see app.wifisetup.alerts.WifiSetupView#logEvent(java.lang.String)
     */
    @Override
    public final void logEvent(String str) {
        // Builds an event with the given name only, with no extras.
        final CyteriaEvent event = new CyteriaEvent.Builder().setName(str).build();
        this.tracker.handleEvent(event);
    }

    /* (non-Javadoc)
     * @see app.wifisetup.alerts.WifiSetupView#onDifferentCyteria()
     */
    @Override
    public final void onDifferentCyteria() {
        final CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_DifferentCyteria").build();
        this.tracker.handleEvent(event);
        ((SetupPresenter) this.navigator).popBackStackToStart();
    }

    @Override
    public final void trackScreen(String str) {
        // Screen views go to logScreenView directly, not through a CyteriaEvent as logEvent does.
        this.tracker.logScreenView(str);
    }

    @Override
    public final void onContinue() {
        final CyteriaEvent event = new CyteriaEvent.Builder().setName("onWiFiSetup_Continue").build();
        final AnalyticsLogger analyticsLogger = this.tracker;
        analyticsLogger.handleEvent(event);
        // With a Cyteria id from the deep link, pairing starts directly. A null or empty id leads
        // to the QR scan screen instead.
        final String cyteriaId = this.deepLinkData.cyteriaId;
        if (!TextUtils.isEmpty(cyteriaId)) {
            final CyteriaEvent event2 = new CyteriaEvent.Builder().setName("onWiFiSetup_ConnectAttempt").addExtra("ConnectMethod", "Deeplink")
                    .addExtra("source", cyteriaId)
                    .build();
            analyticsLogger.handleEvent(event2);
            // A null result skips only the dialog; the events and the pairing still follow.
            final EventTrigger eventTrigger = this.deepLinkResolver.findEvent("onWiFiSetup_ConnectAttempt");
            if (eventTrigger != null) {
                this.connector.showDialog(this.fragmentManager, eventTrigger);
            }
            // This second event records the id itself under CyteriaID, with Deeplink as the
            // source.
            final CyteriaEvent event3 = new CyteriaEvent.Builder().setName("onWiFiSetup_QR_CyteriaID").addExtra("source", "Deeplink")
                    .addExtra("CyteriaID", cyteriaId)
                    .build();
            analyticsLogger.handleEvent(event3);
            ((SetupPresenter) this.navigator).checkPermissionsAndPair(cyteriaId);
            // Returning here keeps the QR scan screen from opening once pairing has started.
            return;
        }
        ((SetupPresenter) this.navigator).showScanQr();
    }

    /**
     * Starts listening to cyteria.
     */
    @Override
    public final void onStart() {
        ((CyteriaManager2) cyteriaManager).addStateListener(this);
    }

    /**
     * Of the state callbacks, only onCyteriaConnecting acts; the others do nothing.
     */
    @Override
    public final void onCyteriaConnected() {}

    /**
     * Used to listen to USB connection state.
     */
    @Override
    public final void onCyteriaConnecting(final SensorType usbPlugged) {
        // Connecting over any sensor type other than USB is ignored.
        if (usbPlugged == SensorType.USB) {
            // When no device was stored, or the stored one was not USB, the flow goes to the
            // welcome screen. When the last device was also USB, it goes to the how-to-connect
            // screen.
            if (this.connectionManager.getLastConnectedDevice() == null || this.connectionManager.getLastConnectedDevice().sensorType != SensorType.USB) {
                ((SetupPresenter) this.navigator).showWelcome();
            } else {
                ((SetupPresenter) this.navigator).showHowToConnect();
            }
        }
    }

    @Override
    public final void onCyteriaConnectionFailed(CyteriaConnectionError cyteriaConnectionError) {}

    @Override
    public final void onCyteriaDestroyed() {}

    @Override
    public final void onCyteriaDisconnected(final SensorType cyteriaDisconnected) {}

    @Override
    public final void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {}

    @Override
    public final void onCyteriaUsbRemovedWhileWifiConnected() {}
}
