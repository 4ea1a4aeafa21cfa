/*
 * Sends a firmware image from an asset file descriptor to a device over a socket and reports the
 * outcome. start() clears the stop flag, keeps the context and posts this task to it. run()
 * connects, sends a 5-byte header and then the image in chunks, reads back one int result, and
 * reports through both the event handler and the command listener. start() must come before
 * stop(), because stop() uses the context that start() stores.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public class WirelessOTATask implements ICyteriaTask {
    private static final String TAG = "WirelessOTATask";
    /**
     * Starts true, so a run() without a prior start() reports failure without connecting.
     */
    private final AtomicBoolean _stop = new AtomicBoolean(true);
    private final int _port;
    private final String _ip;
    private final CyteriaAPNetwork _network;
    private final ICyteriaEventHandler _eventHandler;
    private ICyteriaContext _handler;
    private final WirelessCommandListener _lstnr;
    private final AssetFileDescriptor _assetFileDescriptor;

    public WirelessOTATask(final AssetFileDescriptor assetFileDescriptor, final String ip, final int port,
            final CyteriaAPNetwork network, final ICyteriaEventHandler eventHandler,
            final WirelessCommandListener lstnr) {
        _ip = ip;
        _port = port;
        _network = network;
        _lstnr = lstnr;
        _assetFileDescriptor = assetFileDescriptor;
        this._eventHandler = eventHandler;
    }

    @Override
    public boolean isRunning() {
        return !_stop.get();
    }

    @Override
    public void run() {
        Log.i(TAG, "onOTAStart");
        _eventHandler.onOTAStart();

        // This is the only place a run reads the flag. A stop() after this point does not halt a
        // transfer already under way, and onOTAStart has fired either way.
        if (_stop.get()) {
            _lstnr.onFailed(new IOException());
            return;
        }

        Throwable exc = null;
        int result = 0;
        SocketClient socketClient = new SocketClient(_eventHandler);
        try {
            socketClient.connect(_ip, _port, _network.getNetwork());
            int total = 0;
            int size = (int) _assetFileDescriptor.getLength();
            int read;
            FileInputStream assetIs = _assetFileDescriptor.createInputStream();
            byte[] buff = new byte[10240];
            byte cmd = 'A';
            // The header is the image size plus 5 for the header itself, little-endian, then 'A'.
            // For example, a 100000-byte image gives the bytes A5 86 01 00 41.
            ByteBuffer command = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
            command.putInt(size + 5);
            command.put(cmd);
            ((Buffer) command).rewind();
            socketClient.send(command.array());

            Log.i(TAG, "Starting OTA task");
            // Each pass sends exactly the bytes read and the loop stops once size is reached, so a
            // 25000-byte image goes out as 10240, 10240 and 4520 bytes.
            while ((read = assetIs.read(buff)) > 0) {
                total += read;
                Log.i(TAG, "Read " + read + "bytes from OTA image");
                socketClient.send(buff, 0, read);
                Log.i(TAG, "Sent " + read + " Total: " + total);
                if (total >= size) {
                    break;
                }
            }
            // read is non-positive here only when the stream ended before size bytes. The device
            // result is still read and onOTAFinish still fires, but exc takes precedence below.
            if (read <= 0) {
                Log.i(TAG, "Read image error");
                exc = new IOException();
            }
            result = socketClient.readInt();
            Log.i(TAG, "Op Result: " + result);
            _eventHandler.onOTAFinish(result);

            socketClient.disconnect(_port);
        } // end try
        catch (IOException ioEx) {
            exc = ioEx;
            ioEx.printStackTrace();
        } finally {
            socketClient.disconnect(_port);
        }
        _stop.set(true);

        if (exc != null) {
            _eventHandler.onOTAFailure(exc.getLocalizedMessage());
            Log.i(TAG, "onOTAFailure, exception: " + exc.getLocalizedMessage());
            _lstnr.onFailed(exc);
            return;
        }

        // When there is no exception, a zero or negative device result counts as a failed burn and
        // any positive value as success.
        if (result <= 0) {
            Log.i(TAG, "WirelessOTATask, socketClient.readInt(): result <=0");
            _lstnr.onFailed(new OTABurnFailedException());
        } else {
            _lstnr.onSuccess();
        }
    }

    @Override
    public void start(final ICyteriaContext handler) {
        _stop.set(false);
        _handler = handler;
        handler.post(this);
    }

    @Override
    public void stop() {
        // cancelRunnable can drop the task only before it begins.
        _stop.set(true);
        _handler.cancelRunnable(this);
    }
}
