package app.wifisetup.alerts;

import app.analytics.AnalyticsLogger;
import app.base.Presenter;

/**
 * Wi-Fi Setup View
 */
public interface WifiSetupView extends Presenter<Object> {

    /**
     * Logs an event.
     *
     * @param eventName the name for the event to log
     */
    void logEvent(String eventName);

    /**
     * @return the analytics logger used for the events
     */
    AnalyticsLogger getTracker();

    /**
     * Called when the user wants to pick another Cyteria.
     */
    void onChooseAnotherCyteria();

    /**
     * Called when the user continues with Wi-Fi setup.
     */
    void onContinue();

    void onDifferentCyteria();

    /**
     * Ends the Cyteria state listening that onStart began.
     */
    void stopListening();

    /**
     * @param screenName the name of the screen to log
     */
    void trackScreen(String screenName);
}
