/*
 * Contract for a UDP client with start, stop and cleanup calls and a set of registered data
 * callbacks.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.net.Network;

public interface IUDPClient
{

	void start(Network network);

	void stop();

	void cleanup();

	void addUDPListener(UDPClientImpl.UDPClientCallback callback);

	void removeUdpListener (UDPClientImpl.UDPClientCallback callback);

}
