/*
 * Holds a MainActivity reference as a ServiceConnector.Callback and declares no methods of its
 * own.
 */
package app.listeners;

import app.service.ServiceConnector;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

public final class MainActivityHolder implements ServiceConnector.Callback {
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
