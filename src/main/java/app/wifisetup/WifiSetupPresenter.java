/*
 * Implements ConnectionView for the Wi-Fi setup screens. It forwards navigation to a router that
 * it casts to SetupPresenter, and it logs analytics events. retryConnection and showError both
 * read the last connected device from AppSettings; unless that device is a wireless sensor with a
 * name, they go back to the start of the setup flow. The getters pass the analytics logger, promo
 * manager and dialog launcher on to the fragment.
 */
package app.wifisetup;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.connection.ConnectionErrorFragment;
import app.connection.ConnectionView;
import app.listeners.ConnectionManager;
import app.listeners.SensorSelection;
import app.promo.PromoManager;
import app.settings.prefs.AppSettings;
import app.ui.fragment.SetupPresenter;
import dialogs.DialogLauncher;

public class WifiSetupPresenter extends BasePresenter<Object> implements ConnectionView {

    public final PromoManager dialogFactory;
    public final AppSettings connectionState;
    public final DialogLauncher alertHelper;
    public final ConnectionManager router;
    public final AnalyticsLogger analytics;
    public final UserService userService;

    /**
     * The router is received as a SetupPresenter but stored in a ConnectionManager field. Because
     * only this constructor assigns that final field, every later cast back to SetupPresenter
     * succeeds.
     */
    public WifiSetupPresenter(ConnectionErrorFragment view,
                              SetupPresenter router,
                              AppSettings connectionState,
                              AnalyticsLogger analyticsLogger,
                              UserService userService,
                              PromoManager dialogFactory,
                              DialogLauncher alertHelper) {
        super(view);
        this.router = router;
        this.connectionState = connectionState;
        this.analytics = analyticsLogger;
        this.userService = userService;
        this.dialogFactory = dialogFactory;
        this.alertHelper = alertHelper;
    }

    @Override
    public void returnToScanner() {
        ((SetupPresenter) router).showScanQr();
    }

    @Override
    public void openScanner() {
    }

    @Override
    public void retryConnection() {
        // The same guard appears in showError. A null selection, a non-WIRELESS sensor type or a
        // missing name all return to the start, and the attempt is neither logged nor paired.
        SensorSelection selection = connectionState.getLastConnectedDevice();
        if (selection == null
                || selection.sensorType != SensorType.WIRELESS
                || selection.name == null) {
            ((SetupPresenter) router).popBackStackToStart();
            return;
        }
        // The event records that this attempt came from "Try_again" and uses the saved device name
        // as the connect string.
        CyteriaEvent event = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_ConnectAttempt")
                .addExtra("ConnectMethod", "Try_again")
                .addExtra("ConnectString", selection.name)
                .build();
        analytics.handleEvent(event);

        ((SetupPresenter) router).checkPermissionsAndPair(selection.name);
    }

    @Override
    public void reportError(String event, String error) {
        // The isWireless extra is always TRUE; the caller supplies the event name and the error
        // text.
        CyteriaEvent connectEvent = new CyteriaEvent.Builder()
                .setName(event)
                .addExtra("isWireless", Boolean.TRUE)
                .addExtra("error", error)
                .build();
        analytics.handleEvent(connectEvent);
    }

    @Override
    public void closeView() {
        ((SetupPresenter) router).popBackStackToStart();
    }

    @Override
    public AnalyticsLogger getAnalyticsLogger() {
        return analytics;
    }

    @Override
    public PromoManager getWifiSetup() {
        return dialogFactory;
    }

    @Override
    public DialogLauncher getSetupState() {
        return alertHelper;
    }

    @Override
    public boolean isUserSignedIn() {
        // Returns false when no UserService was given, otherwise the result of
        // refreshRecorderFlag.
        return userService != null && userService.refreshRecorderFlag();
    }

    @Override
    public void showError(CyteriaConnectionError errorCode) {
        SensorSelection selection = connectionState.getLastConnectedDevice();
        if (selection == null
                || selection.sensorType != SensorType.WIRELESS
                || selection.name == null) {
            ((SetupPresenter) router).popBackStackToStart();
            return;
        }

        ((SetupPresenter) router).showConnectionError(errorCode, selection.name);
    }

    @Override
    public void finishView() {
        ((SetupPresenter) router).finishActivity();
    }
}
