/*
 * Relays every SDK event to the manager's analytics logger. The logger is read from the manager on
 * each call, so the forwarder keeps no state beyond the manager reference.
 */
package app.device;

import com.ixlanor.ai.sdk.cyteria.events.EventHandler;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

import app.analytics.AnalyticsLogger;

public final class CyteriaEventForwarder implements EventHandler.ICyteriaEventListener {

    public final CyteriaManager2 manager;

    public CyteriaEventForwarder(CyteriaManager2 manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(CyteriaEvent event) {
        AnalyticsLogger logger = manager.eventBus;
        logger.onEvent(event);
    }
}
