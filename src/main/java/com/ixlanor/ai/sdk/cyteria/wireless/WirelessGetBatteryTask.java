/*
 * Runs a one-shot battery query over TCP: start posts the task to an ICyteriaContext, and run
 * connects a SocketClient, sends a GetBatteryCommand and reads the NUL-terminated reply. run then
 * parses the reply's key,value lines into CyteriaBatteryInfo and hands the outcome to the listener
 * as a Result. The AtomicBoolean lets stop abort a run that has not begun, and it is set once run
 * ends. A second run after the first has finished therefore only reports an abort.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;
import com.ixlanor.ai.sdk.cyteria.wireless.commands.GetBatteryCommand;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.BatteryInfoParseException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class WirelessGetBatteryTask implements ICyteriaTask {
    private final String _ip;
    private final int _port;
    private final Network _network;
    private final AtomicBoolean _stop;
    private final GetBatteryListener _lstnr;
    private final ICyteriaEventHandler _eventHandler;

    private boolean _shouldLogInRelease;

    private ICyteriaContext _handler;

    public interface GetBatteryListener {
        void onComplete(Result<CyteriaBatteryInfo> result, boolean shouldLogInRelease);
    }

    public static class GetBatteryParser {
        private static final String KEY_VALUE_DELIMITER = ",";
        private static final String DELIMITER = "\n";

        private GetBatteryParser() {}

        /**
         * Splits on newlines, then splits each line on commas and takes the first two fields as
         * key and value. "a,1\nb,2" gives two updateInfo calls, while a line with no comma fails
         * on the missing second field. Every failure, including the missing-fields one thrown
         * inside the try, is rewrapped as a BatteryInfoParseException with the original message.
         */
        public CyteriaBatteryInfo parse(String parsed) throws BatteryInfoParseException {
            CyteriaBatteryInfo info = new CyteriaBatteryInfo();

            try {
                final String[] split = parsed.split(DELIMITER);
                for (String s : split) {
                    final String[] split2 = s.split(KEY_VALUE_DELIMITER);
                    final String key = split2[0];
                    final String value = split2[1];

                    //Verify that the read values are valid (non empty)
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        throw new BatteryInfoParseException("Result string is invalid (missing fields)");
                    }

                    info.updateInfo(key, value);
                }
                return info;
            } catch (Exception e) {
                throw new BatteryInfoParseException(e.getLocalizedMessage());
            }
        }
    }

    public WirelessGetBatteryTask(String ip, int port, Network network,
                                  ICyteriaEventHandler eventHandler, Boolean shouldLogInRelease,
                                  GetBatteryListener lstnr) {
        _ip = ip;
        _port = port;
        _network = network;
        _lstnr = lstnr;
        _stop = new AtomicBoolean(false);
        _eventHandler = eventHandler;
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        _shouldLogInRelease = shouldLogInRelease;
    }

    @Override
    public boolean isRunning() {
        return !_stop.get();
    }

    @Override
    public void run() {

        if (_stop.get()) {
            _lstnr.onComplete(new Result<CyteriaBatteryInfo>(new Exception("Connection Aborted")),
                    _shouldLogInRelease);
            return;
        }

        SocketClient socketClient = new SocketClient(_eventHandler);
        try {
            socketClient.connect(_ip, _port, _network);
            GetBatteryCommand getBatteryCmd = new GetBatteryCommand();
            socketClient.send(getBatteryCmd.toByteArray());

            byte[] bytes = socketClient.readString();

            // Closing right after the read frees the socket before parsing; the disconnect in
            // finally then finds null fields and does nothing.
            socketClient.disconnect(_port);

            try {
                if (bytes.length > 0) {
                    // parsing battery info
                    final String parsedGetBatteryInfo = new String(bytes).replace('\0', ' ').trim();
                    Log.i("WirelessGetBatteryTask", "cyteria  battery info string: " + parsedGetBatteryInfo);
                    _eventHandler.onWifiConnectGetBatteryReceived(parsedGetBatteryInfo);
                    CyteriaBatteryInfo cyteriaBatteryInfo  = new GetBatteryParser().parse(parsedGetBatteryInfo);
                    _lstnr.onComplete(new Result<>(cyteriaBatteryInfo), _shouldLogInRelease);
                } else {
                    _lstnr.onComplete(new Result<CyteriaBatteryInfo>(new Exception("GetBattery - Read Error")), _shouldLogInRelease);
                }
            } catch (BatteryInfoParseException e) {
                e.printStackTrace();
                _lstnr.onComplete(new Result<CyteriaBatteryInfo>(e), _shouldLogInRelease);
            }

        } catch (IOException e) {
            e.printStackTrace();
            _lstnr.onComplete(new Result<CyteriaBatteryInfo>(e), _shouldLogInRelease);
        } finally {
            socketClient.disconnect(_port);
            // Set whatever the outcome, so isRunning is false once the query has ended.
            _stop.set(true);
        }
    }

    @Override
    public void start(ICyteriaContext handler) {
        _handler = handler;
        _handler.post(this);
    }

    @Override
    public void stop() {
        // The flag only stops a run that has not started; a run already in progress is not
        // interrupted. start must come first, since _handler is null until then.
        _stop.set(true);
        _handler.cancelRunnable(this);
    }
}
