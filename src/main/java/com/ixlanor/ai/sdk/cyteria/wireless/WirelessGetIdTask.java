/*
 * Runs a one-shot device identification over TCP: start posts the task to an ICyteriaContext, and
 * run connects a SocketClient, sends a GetIdCommand and reads the NUL-terminated reply. run then
 * parses the reply's key,value lines into a DeviceDescriptor for the listener's onSuccess. Each
 * failure goes to onFailed as a CyteriaConnectionError carrying a distinct code for the stage that
 * failed. The AtomicBoolean lets stop prevent a run that has not yet begun, and it is set when run
 * ends, so isRunning turns false after the first query.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ErrorApiName;
import com.ixlanor.ai.sdk.cyteria.ICyteriaContext;
import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaErrorSource;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.wireless.commands.GetIdCommand;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

public class WirelessGetIdTask implements ICyteriaTask {
    public static final String TAG = "WirelessGetIdTask";
    private final String _ip;
    private final int _port;
    private final Network _network;
    private final AtomicBoolean _stop;
    private ICyteriaEventHandler _eventHandler;

    private final GetIdListener _lstnr;
    private ICyteriaContext _handler;

    public interface GetIdListener {
        void onSuccess(DeviceDescriptor deviceDescriptor);
        void onFailed(CyteriaConnectionError cyteriaConnectionError);
    }

    public static class GetIdParser {


        private static final String KEY_VALUE_DELIMITER = ",";
        private static final String DELIMITER = "\n";

        private static final String VAL_TRUE = "True";
        private static final String VAL_ONE = "1";
        private static final String MANUFACTURE_NAME = "Sensorworks";

        private static final String KEY_VALID = "Valid";
        private static final String KEY_MAIN_CLIENT = "Main Client";
        private static final String KEY_FACTORY = "Factory";
        private static final String KEY_SERIAL = "cyteria_serial";
        private static final String KEY_FW_VERSION = "FW Version";
        private static final String KEY_MODEL = "Model";
        private static final String KEY_FACTORY_LEVEL = "Factory Level";
        private static final String KEY_PID = "PID";
        private static final String KEY_VID = "VID";
        private static final String KEY_MAC_ADDRESS = "MAC Address";
        private static final String KEY_WIFI_CHANNEL = "Wifi Channel";
        private static final String KEY_BATTERY_SERIAL = "Battery serial";
        private static final String KEY_CHARGER_IC = "Charger IC";
        private static final String KEY_FCC = "FCC ID";
        private static final String KEY_IC = "IC";
        private static final String KEY_ID_VOLTAGE = "ID Voltage";
        private static final String KEY_BOARD = "Board";

        private final ICyteriaEventHandler _eventHandler;

        public GetIdParser(ICyteriaEventHandler eventHandler) {
            _eventHandler = eventHandler;
        }

        /**
         * Rejects only a missing key, that is a null value; empty values are already refused by
         * the line check in parse. The NoSuchElementException it throws is rewrapped by the
         * catch-all in parse.
         */
        private <T> T assertNotEmpty(T data) {
            if (data == null) {
                throw new NoSuchElementException();
            }

            return data;
        }

        public DeviceDescriptor parse(String parsed) throws DeviceDescriptorParseException {

            try {
                // Lines are split on newlines and each line on commas, keeping the first two
                // fields. A line with no comma throws on the missing second field, and a repeated
                // key keeps its last value.
                final String[] split = parsed.split(DELIMITER);
                HashMap<String, String> deviceDescriptorMap = new HashMap<>();
                for (String s : split) {
                    final String[] split2 = s.split(KEY_VALUE_DELIMITER);
                    final String key = split2[0];
                    final String value = split2[1];

                    //Verify that the read values are valid (non empty)
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        throw new DeviceDescriptorParseException("Result string is invalid (missing fields)", parsed);
                    }

                    deviceDescriptorMap.put(key, value);
                }
                // Valid, Main Client and Factory are required: a missing one makes get return null
                // and equals throw, which the catch turns into a parse exception. Valid and
                // Factory must be exactly True, and Main Client exactly 1.
                final boolean isValid =
                        deviceDescriptorMap.get(KEY_VALID).equals(VAL_TRUE);
                final boolean isMainClient =
                        deviceDescriptorMap.get(KEY_MAIN_CLIENT).equals(VAL_ONE);
                final boolean isFromFactory =
                        deviceDescriptorMap.get(KEY_FACTORY).equals(VAL_TRUE);
                final String serialNumber = assertNotEmpty(deviceDescriptorMap.get(KEY_SERIAL));
                final String versionNumber = assertNotEmpty(deviceDescriptorMap.get(KEY_FW_VERSION));
                final String modelStr = assertNotEmpty(deviceDescriptorMap.get(KEY_MODEL));
                // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1A"
                // yields 26 and "010" yields 8. A missing key or a malformed number throws and
                // fails the parse.
                final int factoryLevel = Integer.decode(deviceDescriptorMap.get(KEY_FACTORY_LEVEL));
                final int pid = Integer.decode(deviceDescriptorMap.get(KEY_PID));
                final int vid = Integer.decode(deviceDescriptorMap.get(KEY_VID));
                // These fields are optional and stay null when absent; an absent channel stays 0,
                // as in a USB descriptor.
                final String macAddress = deviceDescriptorMap.get(KEY_MAC_ADDRESS);
                final int wifiChannel = deviceDescriptorMap.containsKey(KEY_WIFI_CHANNEL) ? Integer.decode(deviceDescriptorMap.get(KEY_WIFI_CHANNEL)) : 0;
                final String FCC_ID = deviceDescriptorMap.get(KEY_FCC);
                final String IC = deviceDescriptorMap.get(KEY_IC);
                final String idVoltage = deviceDescriptorMap.get(KEY_ID_VOLTAGE);
                final String chargerIc = deviceDescriptorMap.get(KEY_CHARGER_IC);
                final String batterySerial = deviceDescriptorMap.get(KEY_BATTERY_SERIAL);
                final String moduleVersion = deviceDescriptorMap.get(KEY_BOARD);
                // The parsed map is reported before the descriptor is built, so this event fires
                // even if construction then fails.
                _eventHandler.onWifiConnectGetIdParsed(deviceDescriptorMap, modelStr, serialNumber);

                // Arguments are positional and must follow the order of the DeviceDescriptor
                // constructor; the manufacturer name is always the fixed constant.
                return new DeviceDescriptor(pid, pid, vid, modelStr , MANUFACTURE_NAME,
                        serialNumber, versionNumber, macAddress, isMainClient, isValid, isFromFactory,
                        factoryLevel, wifiChannel, FCC_ID, IC, idVoltage, chargerIc, batterySerial, moduleVersion);
            } catch (Exception e) {
                // Every error, including the missing-fields exception thrown inside the try, is
                // rewrapped with its message and the raw input string.
                throw new DeviceDescriptorParseException(e.getLocalizedMessage(), parsed);
            }
        }
    }

    public WirelessGetIdTask(String ip, int port, Network network, ICyteriaEventHandler eventHandler, GetIdListener lstnr) {
        _ip = ip;
        _port = port;
        _network = network;
        _lstnr = lstnr;
        _eventHandler = eventHandler;
        _stop = new AtomicBoolean(false);
    }

    @Override
    public boolean isRunning() {
        return !_stop.get();
    }

    @Override
    public void run() {
        Log.i(TAG, "WirelessGetIdTask - start");
        if (_stop.get()) {
            // Code -17 marks a task that was stopped before its run began; no socket is opened.
            _lstnr.onFailed(new CyteriaConnectionError(null, null,
                    CyteriaErrorSource.GET_ID_TASK, -17,
                        -1, -1, null, null));
            return;
        }

        SocketClient socketClient = new SocketClient(_eventHandler);
        try {
            socketClient.connect(_ip, _port, _network);

            GetIdCommand getIdCommand  = new GetIdCommand();
            socketClient.send(getIdCommand.toByteArray());

            // An end of stream before any data arrives returns an empty array, which is handled
            // below with code -18.
            byte[] bytes = socketClient.readString();

            // Closing before parsing frees the socket early; the disconnect in finally then finds
            // null fields and reports nothing.
            socketClient.disconnect(_port);

            try {
                if (bytes.length > 0) {
                    // parsing getId
                    final String parsedId = new String(bytes).replace('\0', ' ').trim();
                    Log.i("WirelessGetIdTask", "cyteria info string: " + parsedId);
                    _eventHandler.onWifiConnectGetIdReceived(parsedId);
                    DeviceDescriptor device  = new GetIdParser(_eventHandler).parse(parsedId);
                    _lstnr.onSuccess(device);

                } else {
                    Log.i(TAG,"socket.readString, errorMessage: nothing to read(no bytes when reading from the socket)");
                    _lstnr.onFailed(new CyteriaConnectionError(null, ErrorApiName.SOCKET_READ,
                            CyteriaErrorSource.GET_ID_TASK, -18,
                            -1, -1, null, null));
                }

            } catch (DeviceDescriptorParseException e) {
                e.printStackTrace();
                Log.i(TAG,"Parse getID data: got exception, exception: " + e.getLocalizedMessage());
                // Code -19 covers any parse failure and carries the parse exception.
                _lstnr.onFailed(new CyteriaConnectionError(null, ErrorApiName.GET_ID_PARSER,
                        CyteriaErrorSource.GET_ID_TASK, -19,
                        -1, -1, null, e));
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG,"GetIDTask(command id 0x40): gotIOException, exception: " + e.getLocalizedMessage());

            // SocketTimeoutException is checked first and gives -26, and a SocketException whose
            // message contains EPERM gives -27. Any other IOException gives -20, including a
            // failed connect that SocketClient has already reported to the event handler as a
            // failed open.
            int errorCode;
            if (e instanceof SocketTimeoutException) {
                errorCode = -26;
            } else if(e instanceof SocketException && e.getMessage() != null && e.getMessage().contains("EPERM")) {
                errorCode = -27;
            } else {
                errorCode = -20;
            }

            _lstnr.onFailed(new CyteriaConnectionError(null, ErrorApiName.SOCKET,
                    CyteriaErrorSource.GET_ID_TASK, errorCode,
                    -1, -1, null, e));
        } finally {
            socketClient.disconnect(_port);
            // Set whatever the outcome, so isRunning reports false once the query has finished and
            // a repeated run reports -17.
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
        // The flag only blocks a run that has not started; a query in progress is not interrupted.
        // _handler is set by start, so stop must follow it.
        _stop.set(true);
        _handler.cancelRunnable(this);
    }


}
