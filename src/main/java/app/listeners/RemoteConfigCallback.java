/*
 * Runs once the remote config has been fetched: it logs a RemoteConfigTrue event carrying a true
 * extra, then registers the activity's setupConfig with the wifi setup listeners.
 */
package app.listeners;

import app.promo.PromoManager;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class RemoteConfigCallback implements PromoManager.ConfigListener {

    public final MainActivity activity;

    public RemoteConfigCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfigFetched() {
        MainActivity mainActivity = this.activity;
        mainActivity.serviceLocator.analyticsLogger.handleEvent(new CyteriaEvent.Builder().setName("RemoteConfigTrue").addExtra("RemoteConfigTrue", Boolean.TRUE).build());
        // Each call adds setupConfig to the listener list again.
        mainActivity.serviceLocator.wifiSetup.listeners.add(mainActivity.setupConfig);
    }
}
