/*
 * Contract between the connection error fragment and its presenter: error display, navigation back
 * to the scanner or the start, retry, analytics reporting, and access to shared setup objects.
 */
package app.connection;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;

import app.analytics.AnalyticsLogger;
import app.base.Presenter;
import dialogs.DialogLauncher;
import app.promo.PromoManager;

public interface ConnectionView extends Presenter<Object> {

    void showError(CyteriaConnectionError connectionError);

    DialogLauncher getSetupState();

    void finishView();

    PromoManager getWifiSetup();

    AnalyticsLogger getAnalyticsLogger();

    boolean isUserSignedIn();

    void openScanner();

    void retryConnection();

    void returnToScanner();

    void closeView();

    void reportError(String eventName, String errorDetail);
}
