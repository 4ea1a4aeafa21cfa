/*
 * Gives every Cyteria state callback an empty body, so subclasses override only the events they
 * need. Connected, connecting, connection failed and disconnected can be overridden; destroyed and
 * both USB-while-Wi-Fi events are final and always ignored.
 */
package app.device;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;

public class CyteriaStateAdapter implements CyteriaStateListener {

    @Override
    public void onCyteriaConnected() {

    }

    @Override
    public void onCyteriaConnecting(SensorType type) {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError connectionError) {

    }

    @Override
    public final void onCyteriaDestroyed() {

    }

    @Override
    public void onCyteriaDisconnected(SensorType type) {

    }

    @Override
    public final void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {

    }

    @Override
    public final void onCyteriaUsbRemovedWhileWifiConnected() {

    }
}
