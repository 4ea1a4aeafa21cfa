/*
 * start creates a fresh single-thread executor whose task opens a UDP socket bound to the given
 * Network, reports the open, then loops on receive and passes each datagram to the listeners. stop
 * cancels that task and closes the socket, which is what ends a receive that is blocked, and
 * reports the close; cleanup also shuts the executor down. start and stop are synchronized on the
 * instance and guard _executor, _future and _datagramSocket. Listeners live in a concurrent map,
 * so they can be added or removed while the receive thread iterates.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.net.Network;
import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Receives UDP datagrams on the device's log port (5555) on one background thread and hands each one to every
 * registered listener.
 */
public class UDPClientImpl implements IUDPClient {
    private static final String TAG = "UDPClientImpl";

    /**
     * The wildcard address accepts datagrams arriving on any local interface.
     */
    private static final String HOST = "0.0.0.0";
    /** The port the device sends its log lines to: the setting cyteria.deviceLogPort, by default 5555. */
    private final int PORT = Integer.getInteger("cyteria.deviceLogPort", 5555);


    private ExecutorService _executor;
    private Future<?> _future;

    private ICyteriaEventHandler _eventHandler;
    private boolean _shouldLogInRelease;

    /**
     * Used as a concurrent set: only the keys are read, and registering the same listener twice
     * keeps a single entry.
     */
    private final ConcurrentHashMap<UDPClientCallback, String> _udpListeners =
            new ConcurrentHashMap<>();

    /**
     * A datagram longer than this is cut to the buffer size when received.
     */
    private static final int MAX_PACKET_SIZE = 1024;

    private DatagramSocket _datagramSocket;

    public UDPClientImpl(ICyteriaEventHandler eventHandler, boolean shouldLogInRelease) {
        _eventHandler = eventHandler;
        _shouldLogInRelease = shouldLogInRelease;
    }

    @Override
    public void addUDPListener(UDPClientCallback listener) {
        _udpListeners.put(listener, listener.getClass().getSimpleName());
    }

    @Override
    public void removeUdpListener(UDPClientCallback listener) {
        _udpListeners.remove(listener);
    }

    private void notifyListeners(byte[] data, int length, boolean shouldLogInRelease) {
        // Every listener gets the same buffer, which the next receive overwrites, so a listener
        // that keeps the data must copy the first len bytes during the call.
        for (UDPClientCallback callback : _udpListeners.keySet()) {
            callback.onDataReceived(data, length, shouldLogInRelease);
        }
    }

    private void openSocket(Network network) throws IOException {
        _datagramSocket = new DatagramSocket(
                PORT,
                InetAddress.getByName(HOST));

        network.bindSocket(_datagramSocket);
    }

    private void receiveData(boolean shouldLogInRelease) throws IOException {
        byte[] buffer = new byte[MAX_PACKET_SIZE];
        DatagramPacket packet = null;
        // The local copy keeps the loop on this socket even after stop nulls the field. Closing
        // the socket makes receive throw, which ends the loop through the IOException catch in
        // start.
        DatagramSocket socket = _datagramSocket;
        // The interrupt from stop's cancel is seen only between packets.
        while (!Thread.interrupted()) {
            packet = new DatagramPacket(buffer, MAX_PACKET_SIZE);

            //noinspection ConstantConditions
            if (socket == null || socket.isClosed()) {
                break;
            }
            socket.receive(packet);
            notifyListeners(buffer, packet.getLength(), shouldLogInRelease);
        }
    }

    @Override
    public void cleanup() {
        stop();
        if (_executor != null) {
            _executor.shutdownNow();
        }
    }

    @Override
    public synchronized void start(Network network) {
        // Tearing down the previous receiver first closes its socket before a new one is bound to
        // the same port.
        cleanup();

        // A new executor is created on every start, since one shut down by cleanup cannot take new
        // tasks.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        _executor = executor;
        _future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    openSocket(network);
                    _eventHandler.onOpenSocket(0, "UDP", PORT, null);
                    try {
                        receiveData(_shouldLogInRelease);
                    } catch (IOException e) {
                        Log.e(TAG, "UDP has IOException: ", e);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "UDP open has IOException: ", e);
                    _eventHandler.onOpenSocket(1, "UDP",
                            PORT, null, e.getLocalizedMessage());
                }
                finally {
                    Log.e(TAG, "UDP has stopped: ");
                    // Also runs on the receive thread, so unless a later start replaced this receiver,
                    // the socket is closed and the close is reported however the loop ends.
                    synchronized (UDPClientImpl.this) {
                        if (_executor == executor) {
                            stop();
                        }
                    }
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        if (_future != null) {
            _future.cancel(true);
            _future = null;
        }
        if (_datagramSocket != null) {
            _datagramSocket.close();
            _datagramSocket = null;
            _eventHandler.onCloseSocket(0, "UDP", PORT);
        }
    }

    public interface UDPClientCallback {
        void onDataReceived(byte[] bytes, int len, boolean shouldLogInRelease);
    }
}
