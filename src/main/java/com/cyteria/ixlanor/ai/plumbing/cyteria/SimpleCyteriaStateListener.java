/*
 * Implements every connection state callback as an empty method, giving a base that subclasses
 * extend to override only the events they need. MockCyteriaWrapper passes each of these events to
 * its registered listeners, so an instance added there receives all of them.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.SensorType;

public class SimpleCyteriaStateListener implements CyteriaStateListener {
    @Override
    public void onCyteriaConnecting(SensorType sensorType) {

    }

    @Override
    public void onCyteriaConnected() {

    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError cyteriaConnectionError) {

    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {

    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {

    }
}
