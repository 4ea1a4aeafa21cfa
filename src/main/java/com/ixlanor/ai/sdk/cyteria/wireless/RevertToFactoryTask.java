/*
 * Sends a revert-to-factory command over a socket to the given IP and port on the AP network's
 * Network, then reads back one int. A positive reply reports success to the listener; zero or a
 * negative reply reports OTABurnFailedException; an IOException reports that exception. start
 * clears the stop flag and posts the task to the context. run notifies the event handler first,
 * then fails at once with a bare IOException if the task was stopped or never started. stop sets
 * the flag and cancels the posted run.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.wireless.commands.RevertToFactory;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RevertToFactoryTask implements ICyteriaTask {
    public static String TAG = RevertToFactoryTask.class.getSimpleName();

    private final String _ip;
    private final int _port;
    private final CyteriaAPNetwork _network;
    private final WirelessCommandListener _lstnr;
    /**
     * Starting as true means isRunning is false and run fails until start is called.
     */
    private final AtomicBoolean _stop = new AtomicBoolean(true);
    private ICyteriaContext _handler;
    private final ICyteriaEventHandler _eventHandler;


    public RevertToFactoryTask(String ip, int port, CyteriaAPNetwork network, ICyteriaEventHandler eventHandler, WirelessCommandListener lstnr) {
        _ip = ip;
        _port = port;
        _network = network;
        _lstnr = lstnr;
        _eventHandler = eventHandler;
    }

    @Override
    public boolean isRunning() {
        return !_stop.get();
    }

    @Override
    public void run() {
        _eventHandler.onOTARevert2Factory();
        if (_stop.get()) {
            _lstnr.onFailed(new IOException());
            return;
        }
        // Stays 0 unless readInt returns a value. An exception returns early,
        // so only a non-positive reply reaches the OTABurnFailedException branch below.
        int result = 0;
        SocketClient socketClient = new SocketClient(_eventHandler);
        try
        {
            Log.i(TAG, "Sending Revert to Factory Command");
            socketClient.connect(_ip, _port, _network.getNetwork());
            RevertToFactory revertToFactory = new RevertToFactory();
            socketClient.send(revertToFactory.toByteArray());
            result = socketClient.readInt();
            Log.i(TAG, "Op Result " + result);
        }
        catch (IOException e)
        {
            Log.i(TAG, "RevertToFactoryTask failed, exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            _lstnr.onFailed(e);
            return;
        }
        finally
        {
            // The disconnect also runs when the catch block returns early after a failure.
            socketClient.disconnect(_port);
        }
        if (result <= 0)
        {
            Log.i(TAG, "RevertToFactoryTask, socketClient.readInt(): result <=0");
            _lstnr.onFailed(new OTABurnFailedException());
        }
        else
        {
            _lstnr.onSuccess();
        }
    }

    @Override
    public void start(ICyteriaContext context) {
        // The flag is cleared before posting, so the posted run sees the task as active.
        _stop.set(false);
        _handler = context;
        context.post(this);
    }

    @Override
    public void stop() {
        _stop.set(true);
        // Cancelling only removes a run that has not begun; a run already in progress still
        // finishes and reports its result.
        _handler.cancelRunnable(this);
    }
}
