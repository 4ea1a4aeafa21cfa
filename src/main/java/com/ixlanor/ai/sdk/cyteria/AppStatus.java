/*
 * Lists the app states, each given a connected flag when it is created: CLEAN and DISCONNECTED
 * report false, and every other state reports true through isConnected.
 */
package com.ixlanor.ai.sdk.cyteria;

public enum AppStatus {
    STATUS_CLEAN(false),
    STATUS_DISCONNECTED(false),
    STATUS_CONNECTED(true),
    STATUS_IDLE(true),
    STATUS_SCANNING(true),
    STATUS_CALIBRATING(true),
    STATUS_CALIBRATING_NO_MOVEMENT(true);

    private boolean _isConnected;

    AppStatus(boolean isConnected) {
        _isConnected = isConnected;
    }

    public boolean isConnected() {
        return _isConnected;
    }
}
