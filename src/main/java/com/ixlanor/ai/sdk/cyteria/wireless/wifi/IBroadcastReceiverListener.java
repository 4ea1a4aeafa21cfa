/*
 * Callback handed the Android Network when a connection is reported; the network is annotated as
 * never null.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import android.net.Network;

import org.jetbrains.annotations.NotNull;

public interface IBroadcastReceiverListener {
    void onNetworkConnected(@NotNull Network network);
}
