/*
 * Manages a sensor's lifecycle: USB connect, initialization, firmware download, wireless
 * connection, disconnect and cleanup, each reporting back through a task callback. Status,
 * connecting state, supported features, the descriptor and battery info are read directly.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoProvider;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnector;

public interface ICyteriaDevice {
    void connect(Context context, UsbDeviceConnection usbConnection, UsbDevice usbDevice, CyteriaDeviceTaskCallback usbConnectedCallback);

    void initialize(Context context, CyteriaDeviceTaskCallback initializationCompleteCallback, boolean progressiveInit);

    void fwDownload(Context context, UsbDeviceConnection usbConnection, UsbDevice usbDevice, CyteriaDeviceTaskCallback onFwDownloadStart);

    void forceDBChange(Context context, String serialNumber);

    /**
     * AppStatus.isConnected separates the connected states from CLEAN and DISCONNECTED.
     */
    AppStatus getStatus();

    boolean isConnecting();

    void cleanup(CyteriaDeviceTaskCallback cyteriaDeviceTaskCallback);

    void disconnect(CyteriaDeviceTaskCallback callback);

    int getSupportedFeatures();

    DeviceDescriptor getDeviceDescriptor();

    /**
     * Wireless connection takes both a flow callback and a wireless task callback, the
     * WifiConnector to use, and a flag that forces a firmware download.
     */
    void connectCyteriaWireless(Context context, CyteriaAPNetwork network, WirelessConnectionFlowCallback wirelessConnectionFlowCallbacks, CyteriaWirelessDeviceTaskCallback cyteriaDeviceTaskCallback, WifiConnector wifiConnector, boolean isForceFwDownload);

    BatteryInfoProvider getBatteryInfoProvider();
}
