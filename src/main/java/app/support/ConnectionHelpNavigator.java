/*
 * Support view that can close connection help and react to a connection.
 */
package app.support;

import app.listeners.SupportView;

public interface ConnectionHelpNavigator extends SupportView {
    void dismissConnectionHelp();

    void onConnectionEstablished();
}
