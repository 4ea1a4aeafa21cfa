/*
 * Single no-argument callback for listeners of network loss.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

public interface WifiDisconnectionCallback {
    public void onNetworkDisconnected();
}
