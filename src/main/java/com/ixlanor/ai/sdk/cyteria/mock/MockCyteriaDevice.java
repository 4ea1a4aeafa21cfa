package com.ixlanor.ai.sdk.cyteria.mock;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.ixlanor.ai.sdk.cyteria.AppStatus;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.ICyteriaDevice;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.CyteriaWirelessDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.configuration.Features;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.wireless.UDPClientImpl;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoProvider;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnector;

import java.util.concurrent.atomic.AtomicBoolean;

public class MockCyteriaDevice implements ICyteriaDevice {
	private AtomicBoolean _connection = new AtomicBoolean(false);
	private DeviceDescriptor _deviceDescriptor;
	private final ICyteriaEventHandler _eventLogger;
	private AppStatus _status = AppStatus.STATUS_CLEAN;
	private BatteryInfoProvider _batteryInfoProvider;
	
	public MockCyteriaDevice(ICyteriaEventHandler eventLogger) {
		_eventLogger = eventLogger;
	}

	/**
	 * Resets status and calls back synchronously on the caller's thread; callback must be
	 * non-null.
	 */
	@Override
	public void cleanup(CyteriaDeviceTaskCallback callback) {
		_status = AppStatus.STATUS_CLEAN;
		callback.onSuccess();
	}

	@Override
	public void connect(Context context, UsbDeviceConnection connection,
			UsbDevice device, CyteriaDeviceTaskCallback callback) {
		// The descriptor is created only here; every field is a fixed placeholder.
		_deviceDescriptor = new DeviceDescriptor(0,0,0,"Mock","Mock","Mock","Mock", SensorType.USB);
		// As on the device, only a wireless Cyteria reports a battery.
		_batteryInfoProvider = null;
		_connection.set(true);
		_status = AppStatus.STATUS_DISCONNECTED;
		_status = AppStatus.STATUS_CONNECTED;
		// isConnecting is already false again before the event and the callback fire.
		_connection.set(false);
		_eventLogger.onUsbDeviceInserted(_deviceDescriptor);
		callback.onSuccess();
	}

	@Override
	public void disconnect(CyteriaDeviceTaskCallback callback) {
		_status = AppStatus.STATUS_DISCONNECTED;
		_batteryInfoProvider = null;
		callback.onSuccess();
	}

	@Override
	public void fwDownload(Context context, UsbDeviceConnection connection,
			UsbDevice device, CyteriaDeviceTaskCallback callback) {
		callback.onSuccess();
	}

	@Override
	public void forceDBChange(Context context, String calibDBName) {
		return;
	}

	@Override
	public void initialize(Context context,
			CyteriaDeviceTaskCallback callback, boolean force) {
		callback.onSuccess();
	}

	@Override
	public boolean isConnecting() {
		return _connection.get();
	}

	@Override
	public DeviceDescriptor getDeviceDescriptor() {
		return _deviceDescriptor;
	}

	@Override
	public AppStatus getStatus() {
		return _status;
	}

	@Override
	public int getSupportedFeatures() {
		// Fixed mask of four flags combined with OR; callers test each with (mask & flag) != 0.
		return Features.CYTERIA_FEATURE_KNOCK_KNOCK | Features.CYTERIA_FEATURE_MAP | 
				Features.CYTERIA_FEATURE_STUDS | Features.CYTERIA_FEATURE_SMART_CALIB;
	}


	@Override
	public BatteryInfoProvider getBatteryInfoProvider() {
		// Null until a wireless connection, so callers must handle a missing battery provider.
		return _batteryInfoProvider;
	}

	/**
	 * Hands the provider one battery log line as the device sends it over UDP, e.g.
	 * "Battery voltage,3.9".
	 */
	public void sendBatteryLog(String keyValue) {
		byte[] line = ("Battery: " + keyValue).getBytes();
		_batteryInfoProvider.onDataReceived(line, line.length, false);
	}

	@Override
	public void connectCyteriaWireless(Context context,
			CyteriaAPNetwork wireless, WirelessConnectionFlowCallback cb,
			CyteriaWirelessDeviceTaskCallback callbackWireless,
			WifiConnector currentWifiConnector, boolean takeExclusive) {
		// A wireless connection gets its own placeholder descriptor, like connect does for USB; as
		// a wireless device's GetId answer does, it carries the regulatory ids (FCC ID, IC).
		_deviceDescriptor = new DeviceDescriptor(0,0,0,"Mock","Mock","Mock","Mock", null, false, false, false, 0, 0,
				"Mock", "Mock", null, null, null, null);
		// The battery provider reads the device's battery log lines; the UDP client is not
		// started, so the mock's own lines below are all it gets: a discharging battery at 3.9 V.
		_batteryInfoProvider = new BatteryInfoProvider(new UDPClientImpl(_eventLogger, false), _eventLogger);
		sendBatteryLog("Battery state,discharging");
		sendBatteryLog("Battery voltage,3.9");
		_connection.set(true);
		_status = AppStatus.STATUS_DISCONNECTED;
		_status = AppStatus.STATUS_CONNECTED;
		_connection.set(false);
		_eventLogger.onUsbDeviceInserted(_deviceDescriptor);
		callbackWireless.onSuccess();
	}

}
