package com.ixlanor.ai.sdk.cyteria.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * A BroadcastReceiver that receives USB device insertion and removal.
 */
public class UsbReciever extends BroadcastReceiver {
    /**
     * The listener is static, so every receiver instance the system creates reports to the same
     * one. Only the last setListener call counts, and a null listener drops events.
     */
    private static UsbDeviceListener _listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, and intents without a device extra, are ignored.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && _listener != null) {
                _listener.onUsbDeviceRemoved(device);
            }
        }
        else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && _listener != null) {
                _listener.onUsbDeviceInserted(device);
            }
        }
    }

    /**
     * Sets the listener to call for USB device insertion and removal.
     * 
     * @param listener A {@link UsbDeviceListener}
     */
    public static void setListener(UsbDeviceListener listener) {
        _listener = listener;
    }
}
