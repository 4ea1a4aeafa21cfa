/*
 * Handles EULA acceptance for EulaDialogFragment. acceptEula stores a version number in shared
 * preferences, logs an analytics event and then hands control to the navigator callback.
 */
package app.eula;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.listeners.Callback;
import app.settings.prefs.AppSettings;

public final class EulaAcceptPresenter extends BasePresenter<EulaDialogFragment> implements EulaAcceptListener {
    public final Callback navigator;
    public final AppSettings prefs;
    public final AnalyticsLogger analytics;

    public EulaAcceptPresenter(EulaDialogFragment view, Callback navigator, AppSettings prefs, AnalyticsLogger analytics) {
        super(view);
        this.navigator = navigator;
        this.prefs = prefs;
        this.analytics = analytics;
    }

    @Override
    public void acceptEula() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the value is readable before navigation runs.
        prefs.preferences.edit().putInt("EULA_VERSION", 7).apply();
        analytics.handleEvent(new CyteriaEvent.Builder().setName("eula_accepted").build());
        navigator.onFinished();
    }
}
