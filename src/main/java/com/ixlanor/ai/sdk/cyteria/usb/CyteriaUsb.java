/*
 * Finds a supported USB device among those attached, asks Android for permission when needed, and
 * opens a UsbDeviceConnection to it, reporting each outcome to both an UsbConnectionListener and
 * an ICyteriaEventHandler. findConnectedUsbDevice first loads vendor-to-product ID maps from two
 * XML resources, then either opens the device at once through setSelectedUsbDevice or registers
 * the inner UsbPermissionReceiver and requests permission. That receiver later calls back into the
 * same instance through the static helpers. The connection, chosen device, receiver and WiFi flag
 * are shared state, and cleanup releases the receiver and connection and drops the context.
 */
package com.ixlanor.ai.sdk.cyteria.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.R;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.util.XmlUsbDeviceParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CyteriaUsb {

    private static final String LOG_TAG = "CyteriaUsb";
    private Context                       _context;
    private UsbDeviceConnection           _usbConnection;
    public UsbDeviceConnection getUsbConnection() {
        return _usbConnection;
    }

    private UsbPermissionReceiver _usbPermissionReceiver;
    private UsbDevice                     _device;
    private ICyteriaEventHandler          _eventHandler;
    /**
     * Vendor ID to product IDs of every recognised device, loaded from R.xml.device_filter on the
     * first findConnectedUsbDevice call.
     */
    private Map<Integer, Set<Integer>>    _deviceIdentifiers;
    /**
     * Subset of recognised devices that can actually be opened, loaded from
     * R.xml.supported_device_filter.
     */
    private Map<Integer, Set<Integer>>    _supportedIdentifiers;

    /**
     * Built from the receiver's simple class name, giving the action string shared by the request
     * intent and its IntentFilter.
     */
    private static final String ACTION_USB_PERMISSION = UsbPermissionReceiver.class.getSimpleName()
            + ".USB_PERMISSION";

    /**
     * When true, setSelectedUsbDevice drops any open connection and reports a new device through
     * onUsbInsertedWhileWifiConnected instead of onUsbDeviceConnected.
     */
    private Boolean _isWifiDeviceConnected;

    public Boolean getIsWifiDeviceConnected() {
        return _isWifiDeviceConnected;
    }
    public void setIsWifiDeviceConnected(Boolean isConnected) {
        this._isWifiDeviceConnected = isConnected;
    }

    public CyteriaUsb(Context context, ICyteriaEventHandler eventHandler) {
        this._context = context;
        this._eventHandler = eventHandler;
        this._isWifiDeviceConnected = false;
    }

    public UsbDevice getDevice() {
        return _device;
    }

    /**
     * Disables the USB permissions receiver and closes the connection to the USB.
     */
    public void cleanup() {
        // The receiver is unregistered through the stored context before that context is cleared,
        // since nothing could unregister it afterwards.
        if (_context != null && _usbPermissionReceiver != null) {
            _context.unregisterReceiver(_usbPermissionReceiver);
            _usbPermissionReceiver = null;
        }

        closeConnection();
        _context = null;
    }

    // Closes the connection to the usb
    public void closeConnection() {
        // The device is forgotten even when no connection was open.
        _device = null;
        if (_usbConnection != null) {
            _usbConnection.close();
            _usbConnection = null;
        }
    }

    // Finds the connected device and creates an {@link UsbDeviceConnection} with the use of
    // XmlUsbDeviceParser.
    public void findConnectedUsbDevice(Context context, UsbConnectionListener usbConnectionListener) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        XmlUsbDeviceParser parser = new XmlUsbDeviceParser();

        // Each map is parsed only once per instance; if parsing throws, the stack trace is printed
        // and the map stays null.
        if (_deviceIdentifiers == null) {
            try {
                _deviceIdentifiers = parser.parseVidPidMap(context.getResources().getXml(R.xml.device_filter));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (_supportedIdentifiers == null) {
            try {
                _supportedIdentifiers = parser.parseVidPidMap(context.getResources()
                        .getXml(R.xml.supported_device_filter));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }

        // Scans attached devices in map order and stops at the first recognised and supported one;
        // a recognised but unsupported device reports -6 and the scan moves on.
        for (UsbDevice device : deviceList.values()) {
            Set<Integer> pids = _deviceIdentifiers.get(device.getVendorId());
            if (pids != null && pids.contains(device.getProductId())) {
                Set<Integer> supportedPids = _supportedIdentifiers.get(device.getVendorId());
                if (supportedPids != null && supportedPids.contains(device.getProductId())) {
                    if (pids.contains(device.getProductId())) {
                        // With permission already held the connection opens now, and no broadcast
                        // is involved.
                        if (usbManager.hasPermission(device)) {
                            setSelectedUsbDevice(device, usbConnectionListener);
                            return;
                        }
                        String packageName = context.getApplicationContext().getPackageName();
                        Intent intent = new Intent(ACTION_USB_PERMISSION);
                        // Limits the permission broadcast to this application's own package.
                        intent.setPackage(packageName);

                        // FLAG_MUTABLE lets the system add EXTRA_DEVICE and
                        // EXTRA_PERMISSION_GRANTED to the intent it delivers back.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                                PendingIntent.FLAG_MUTABLE);
                        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

                        // Only one permission receiver is kept registered at a time, so an earlier
                        // one is removed before a new one is registered.
                        if (_usbPermissionReceiver != null) {
                            _context.unregisterReceiver(_usbPermissionReceiver);
                            _usbPermissionReceiver = null;
                        }

                        _usbPermissionReceiver = new UsbPermissionReceiver(usbConnectionListener);
                        // From API 26 on, registration passes RECEIVER_NOT_EXPORTED. Older versions call
                        // registerReceiver directly.
                        if (Build.VERSION.SDK_INT >= 26) {
                            context.registerReceiver(_usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(_usbPermissionReceiver, filter);
                        }

                        try {
                            // The answer arrives later in UsbPermissionReceiver.onReceive; a
                            // SecurityException here is reported as error -5 to both callbacks.
                            usbManager.requestPermission(device, pendingIntent);
                        } catch (SecurityException e) {
                            if (usbConnectionListener != null) {
                                usbConnectionListener.onUsbConnectionError(device, e, -5);
                            }
                            if (_eventHandler != null) {
                                _eventHandler.onUsbConnectionFailed(-5, 
                                		"Security Exception message: " + e.getMessage());
                            }
                        }
                        // Returns after the first request, so at most one device is asked about
                        // per call.
                        return;
                    }
                } else {
                    // Known device that is not in the supported list
                    if (usbConnectionListener != null) {
                        usbConnectionListener.onUsbConnectionError(device,
                                new Exception("Device has Westbridge issue"),
                                -6);
                    }
                    if (_eventHandler != null) {
                        _eventHandler.onUsbConnectionFailed(-6, 
                        		"WestBridgeDevice pid: " + device.getProductId()
                                + " vid: " + device.getVendorId());
                    }
                }
            }
        }
    }

    /**
     * Returns false as soon as any attached device is in the recognised map, without checking the
     * supported list; it reads the map loaded by findConnectedUsbDevice, so that method must have
     * run first.
     */
    public boolean isUsbNotConnectedOrNotSupported(Context context) {
        HashMap<String, UsbDevice> deviceList =
                ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (UsbDevice device : deviceList.values()) {
                Set<Integer> pids = _deviceIdentifiers.get(device.getVendorId());
                if (pids != null && pids.contains(device.getProductId())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * These static helpers give UsbPermissionReceiver access to the outer instance's private
     * state.
     */
    public static ICyteriaEventHandler getEventHandler(CyteriaUsb cyteriaUsb) {
        return cyteriaUsb._eventHandler;
    }

    public static void clearPermissionReceiver(CyteriaUsb cyteriaUsb) {
        cyteriaUsb._usbPermissionReceiver = null;
    }

    public static void selectUsbDevice(CyteriaUsb cyteriaUsb, UsbDevice device, UsbConnectionListener usbConnectionListener) {
        cyteriaUsb.setSelectedUsbDevice(device, usbConnectionListener);
    }

    public static String getActionUsbPermission() {
        return ACTION_USB_PERMISSION;
    }

    /**
     * Compares case-insensitively by prefix under Locale.US; for example serial "ABC123" matches
     * an entry "abc". A null serial is never supported.
     */
    private boolean isDeviceSerialSupported(String serialNumber) {
        if (serialNumber != null) {
            final String[] ids = _context.getResources().getStringArray(R.array.supported_serial_numbers);
            for (String id : ids) {
                if (serialNumber.toLowerCase(Locale.US).startsWith(id.toLowerCase(Locale.US))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setSelectedUsbDevice(UsbDevice device, UsbConnectionListener usbConnectionListener) {
        // With WiFi in use, the old connection is closed and dropped, so a new one is
        // opened. Otherwise an existing connection makes the whole call a no-op.
        if (_isWifiDeviceConnected) {
            if (_usbConnection != null) {
                _usbConnection.close();
            }
            _usbConnection = null;
        }

        // An already open connection makes the call return without notifying anyone;
        // onUsbPermissionGranted is sent before the device and serial are checked, so it is also
        // sent when device is null or the serial is rejected.
        if (_usbConnection == null) {
            if (_eventHandler != null) {
                _eventHandler.onUsbPermissionGranted(new DeviceDescriptor(device));
            }

            if (device != null) {
                // The device is stored even when the serial check or the open fails afterwards.
                this._device = device;

                if (!isDeviceSerialSupported(device.getSerialNumber())) {
                    if (usbConnectionListener != null) {
                        usbConnectionListener.onUsbConnectionError(device,
                                new Exception("Got SecurityException - OS not supported!"),
                                -4);
                    }
                    if (_eventHandler != null) {
                        _eventHandler.onUsbConnectionFailed(-4,
                                "Unsupported device serial: " + device.getSerialNumber());
                    }
                } else {
                    Exception exception = null;
                    try {
                        // openDevice may return null instead of throwing; both cases end up as
                        // error -8 below.
                        _usbConnection = ((UsbManager) _context
                                .getSystemService(Context.USB_SERVICE)).openDevice(device);
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = e;
                    }

                    if (usbConnectionListener != null) {
                        if (_usbConnection != null) {
                            if (_isWifiDeviceConnected) {
                                usbConnectionListener.onUsbInsertedWhileWifiConnected(device);
                            }
                            else {
                                usbConnectionListener.onUsbDeviceConnected(_usbConnection, device);
                            }
                        }
                        else {
                            usbConnectionListener.onUsbConnectionError(device, 
                            		new Exception("USB connection failed to open"),
                            		-8);
                        }
                    }
                    // Check connection
                    if (_usbConnection == null && _eventHandler != null) {
                        _eventHandler.onUsbConnectionFailed(-8, 
                        		"Failed to open UsbConnection Exception msg:"
                                + ((exception == null) ? null : exception.getMessage()));
                    }
                }
            }

        }
    }

    /**
     * Provides a BroadcastReceiver instance for android to report permission responses.
     */
    public class UsbPermissionReceiver extends BroadcastReceiver {
        /**
         * This is an inner class so it can reach the CyteriaUsb instance that registered it.
         */
        private final UsbConnectionListener _listener;

        public UsbPermissionReceiver(UsbConnectionListener listener) {
            this._listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignores every other action, so only the permission response is handled.
            if (getActionUsbPermission().equals(action)) {
                synchronized (this) {
                    try {
                        // The device can be null if the extra is missing; a grant without a device
                        // is then dropped silently, while a denial still reports it.
                        UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbDevice != null) {
                                selectUsbDevice(CyteriaUsb.this, usbDevice, _listener);
                            }
                        } else {
                            if (_listener != null) {
                                _listener.onUsbDevicePermissionDenied(usbDevice);
                            }
                            if (getEventHandler(CyteriaUsb.this) != null) {
                                getEventHandler(CyteriaUsb.this).onUsbPermissionDenied(
                                        new DeviceDescriptor(usbDevice));
                            }
                        }
                    } finally {
                        // Runs whatever the outcome, so each receiver handles a single permission
                        // response and the outer reference is cleared to match.
                        context.unregisterReceiver(this);
                        clearPermissionReceiver(CyteriaUsb.this);
                    }
                }
            }
        }
    }

}
