/*
 * Backs the connection error screen by answering the ConnectionView calls. For navigation it casts
 * its host to SetupPresenter, and it sends CyteriaEvent analytics through the shared
 * AnalyticsLogger. The retry path logs an attempt, pops back to RalteDexFragment and starts
 * pairing again with the stored device name. Other paths pop back, post a delayed PendingAction,
 * or finish the activity. The remaining getters hand the view the objects passed to the
 * constructor.
 */
package app.connection;

import android.os.Handler;
import android.os.Looper;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import dialogs.DialogLauncher;
import app.promo.PromoManager;
import app.ui.fragment.PendingAction;
import app.ui.fragment.SetupPresenter;
import app.raltedex.RalteDexFragment;
import app.listeners.ConnectionManager;

public final class ConnectionPresenter extends BasePresenter<Object> implements ConnectionView {

    public final ConnectionManager host;
    public final DialogLauncher setupState;
    public final UserService userService;
    public final AnalyticsLogger analyticsLogger;
    public final PromoManager wifiSetup;
    public final String deviceName;

    /**
     * The SetupPresenter argument is stored in the ConnectionManager-typed host field, which is
     * why each navigation method casts it back. The casts hold because the field is final and only
     * set here from a SetupPresenter.
     */
    public ConnectionPresenter(ConnectionErrorFragment view, SetupPresenter setupView, String deviceName, AnalyticsLogger analyticsLogger, UserService userService, PromoManager wifiSetup, DialogLauncher setupState) {
        super(view);
        this.host = setupView;
        this.analyticsLogger = analyticsLogger;
        this.deviceName = deviceName;
        this.userService = userService;
        this.wifiSetup = wifiSetup;
        this.setupState = setupState;
    }

    @Override
    public final void showError(CyteriaConnectionError connectionError) {
        String deviceName = this.deviceName;
        ((SetupPresenter) host).showConnectionError(connectionError, deviceName);
    }

    @Override
    public final DialogLauncher getSetupState() {
        return this.setupState;
    }

    @Override
    public final boolean isUserSignedIn() {
        UserService userService = this.userService;
        // A missing UserService counts as signed out; otherwise the answer is whatever
        // refreshRecorderFlag returns.
        return userService != null && userService.refreshRecorderFlag();
    }

    @Override
    public final void openScanner() {
        ((SetupPresenter) host).popBackStackTo(RalteDexFragment.class);
    }

    @Override
    public final void retryConnection() {
        // Logs the attempt with method "Try_again" and the device name before navigating. It then
        // pops back to the scanner, and only after that starts the permission check and pairing
        // for the same name.
        CyteriaEvent.Builder builder = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_ConnectAttempt")
                .addExtra("ConnectMethod", "Try_again");
        String deviceName = this.deviceName;
        CyteriaEvent analyticEvent = builder
                .addExtra("ConnectString", deviceName)
                .build();
        analyticsLogger.handleEvent(analyticEvent);
        SetupPresenter setupPresenter = (SetupPresenter) this.host;
        setupPresenter.popBackStackTo(RalteDexFragment.class);
        setupPresenter.checkPermissionsAndPair(deviceName);
    }

    @Override
    public final void returnToScanner() {
        SetupPresenter setupPresenter = (SetupPresenter) this.host;
        setupPresenter.popBackStackTo(RalteDexFragment.class);
        // The PendingAction is posted to the main looper 300 ms after the back-stack pop, so it
        // runs later on the main thread and not inside this call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new PendingAction(setupPresenter, 0), 300L);
    }

    @Override
    public final void closeView() {
        ((SetupPresenter) host).popBackStackToStart();
    }

    @Override
    public final void reportError(String eventName, String errorDetail) {
        // Every reported error is tagged isWireless = true, with the given detail under "error".
        CyteriaEvent analyticEvent = new CyteriaEvent.Builder().setName(eventName)
                .addExtra("isWireless", Boolean.TRUE)
                .addExtra("error", errorDetail)
                .build();
        analyticsLogger.handleEvent(analyticEvent);
    }

    @Override
    public final void finishView() {
        ((SetupPresenter) host).finishActivity();
    }

    @Override
    public final PromoManager getWifiSetup() {
        return this.wifiSetup;
    }

    @Override
    public final AnalyticsLogger getAnalyticsLogger() {
        return this.analyticsLogger;
    }
}
