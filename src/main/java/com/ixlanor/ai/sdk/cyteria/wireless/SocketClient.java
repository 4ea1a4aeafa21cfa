/*
 * Wraps one blocking TCP connection for the wireless tasks: connect opens a socket routed over a
 * given Android Network and reports the outcome to the event handler. The read and send methods
 * then work on the socket's streams, and disconnect closes them and reports the close. The stream
 * fields are null until connect succeeds, so connect must come first.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.net.Network;
import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

class SocketClient {

    public static final String TAG = "SocketClient";

    private final ICyteriaEventHandler _eventHandler;

    private Socket _socket;
    private OutputStream _out;
    private InputStream _in;

    public SocketClient(ICyteriaEventHandler eventHandler) {
        _eventHandler = eventHandler;
    }

    public void connect(String serverAddr, int port, Network network) throws IOException {
        try {
            // Reconnecting first closes the old socket and reports its close, so the fields never
            // hold two connections at once.
            if (_socket != null) {
                disconnect(port);
            }

            Log.i(TAG, "open socket");
            _socket = new Socket();
            _socket.setTcpNoDelay(true);
            // The arguments rank connection time, latency and bandwidth, and only latency gets a
            // weight, in line with the no-delay setting above.
            _socket.setPerformancePreferences(0,1,0);
            // IPTOS_LOWDELAY
            _socket.setTrafficClass(16);

            Log.i(TAG, "bindSocket");
            // Binding before connect sends the connection over the chosen Network instead of the
            // default route.
            network.bindSocket(_socket);

            final InetSocketAddress serverSocketAddress = new InetSocketAddress(serverAddr, port);

            Log.i(TAG, "socket.connect");
            _socket.connect(serverSocketAddress);
            // The first argument is 0 here and 1 in the catch, so the handler can tell success
            // from failure; the failure is rethrown after it is reported.
            _eventHandler.onOpenSocket(0, "TCP", port, serverAddr);

            _out = _socket.getOutputStream();
            _in = _socket.getInputStream();
        } catch (IOException e) {
            _eventHandler.onOpenSocket(1, "TCP",
                    port, serverAddr, e.getLocalizedMessage());
            throw e;
        }
    }

    public void disconnect(int port) {
        Log.i(TAG, "disconnect");
        // Each field is nulled only after its close succeeds, and the close event fires only while
        // a socket is still held, so a repeated disconnect reports nothing.
        if (_in != null) {
            try {
                _in.close();
                _in = null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "InputStream.close: got exception, exception: " + e.getLocalizedMessage());
            }
        }
        if (_out != null) {
            try {
                _out.close();
                _out = null;
            } catch (IOException e) {
                Log.i(TAG, "OutputStream.close: got exception, exception: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        if (_socket != null) {
            try {
                _socket.close();
                _socket = null;
                _eventHandler.onCloseSocket(0, "TCP", port);
            } catch (IOException e) {
                Log.i(TAG, "socket.close: got exception, exception: " + e.getLocalizedMessage());
                e.printStackTrace();
                _eventHandler.onCloseSocket(1, "TCP", port);
            }
        }
    }

    public int read(byte[] buffer, int offset, int size) throws IOException {
        Log.i(TAG, "socket read");
        int totalRead = 0;
        int nRead;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        do {
            // Reads into the rest of the range until size bytes arrive or a read returns -1 or 0.
            // For size 4, reads of 3 then 1 byte give 4, while an end of stream after 3 bytes
            // returns 3.
            nRead = _in.read(buffer, offset + totalRead, size - totalRead);
            if (nRead > 0) {
                totalRead += nRead;
            } else {
                break;
            }
        } while (totalRead < size);

        return totalRead;
    }

    public int readInt() throws IOException {
        Log.i(TAG, "socket readInt");

        ByteBuffer dtsByteBuffer = ByteBuffer.allocate(4);
        byte[] dts = dtsByteBuffer.array();

        int numBytesRead = read(dts, 0, dts.length);

        if (numBytesRead < dts.length){
            throw new IOException();
        }

        // A short count has already thrown above. ByteBuffer reads big-endian by default, so bytes
        // 00 00 01 02 give 258.
        return dtsByteBuffer.getInt();
    }

    public byte[] readString() throws IOException {
        Log.i(TAG, "socket readString");
        int bufferSize = 1024*10;
        byte[] buffer = new byte[bufferSize];
        int totalRead;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();

        // read until the stream ends or a chunk ends with a NUL terminator
        do {
            totalRead = _in.read(buffer);
            if (totalRead > 0) {
                buff.write(buffer, 0, totalRead);
                // The terminator is found only as the final byte of a read, and the NUL stays in
                // the returned array for the caller to strip. An end of stream with nothing read
                // returns an empty array.
                if (buffer[totalRead-1] == 0) {
                    break;
                }
            }
        } while (totalRead != -1);

        return buff.toByteArray();
    }

    public void send(byte[] data) throws IOException {
        Log.i(TAG, "socket writeData");
        _out.write(data);
    }

    public void send(byte[] data, int offset, int length) throws IOException {
        Log.i(TAG, "socket writeData");
        _out.write(data, offset, length);
    }
}
