/*
 * Connects an application to a radar-style sensing device over USB or Wi-Fi and drives a native
 * library (_cyteriaAPI) through setup, connect, start and stop, reporting each native result to
 * _eventHandler. Work runs as ICyteriaTask objects posted to _cyteriaContext, and the most recent
 * one is held in _task so cleanup can stop it. Before connecting, initialize runs
 * CyteriaPrepareTask. It unpacks a bundled database from assets when the manifest saved in shared
 * preferences no longer matches, then writes a JSON library config and hands its path to the
 * native side. The wireless flow sets up UDP logging and battery objects, reads the device ID, and
 * checks the serial prefix, main-client status and factory level. It can run a firmware update
 * before it calls initialize and then opens a TCP socket in WirelessConnectionTask. disconnect
 * undoes the native connection, the UDP objects, the socket and the Wi-Fi lock.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.net.Network;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.CyteriaLibConfig;
import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.injection.DefConfig;
import com.ixlanor.ai.sdk.cyteria.util.Utils;
import com.ixlanor.ai.sdk.cyteria.wireless.ESPEventLogger;
import com.ixlanor.ai.sdk.cyteria.wireless.ESPLoggerImpl;
import com.ixlanor.ai.sdk.cyteria.wireless.FactoryLevelException;
import com.ixlanor.ai.sdk.cyteria.wireless.FwVersion;
import com.ixlanor.ai.sdk.cyteria.wireless.IESPLogger;
import com.ixlanor.ai.sdk.cyteria.wireless.OTA;
import com.ixlanor.ai.sdk.cyteria.wireless.OTAListener;
import com.ixlanor.ai.sdk.cyteria.wireless.OTAStage;
import com.ixlanor.ai.sdk.cyteria.wireless.Result;
import com.ixlanor.ai.sdk.cyteria.wireless.UDPClientImpl;
import com.ixlanor.ai.sdk.cyteria.wireless.WifiLockWrapper;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionContinuationCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessGetBatteryTask;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessGetIdTask;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoProvider;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnector;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CyteriaDevice implements ICyteriaDevice{
	// Fields
	private ParcelFileDescriptor _pfd;
	/**
	 * Set by connect from the UsbDevice and by the wireless flow from the ID or firmware-update
	 * results. Connection errors carry it, and its product and vendor IDs select the initial
	 * ScanConfig.
	 */
	private DeviceDescriptor _deviceDesc;
	/**
	 * Created by WirelessConnectionTask for each wireless connection attempt. disconnect shuts it
	 * down and clears it.
	 */
	private Socket _socket;
	private final ICyteriaAPI _cyteriaAPI;
	private final ICyteriaContext _cyteriaContext;
	private ICyteriaEventHandler _eventHandler;

	/**
	 * Applies the initial ScanConfig once the native connect succeeds. Its callback continues the
	 * connection chain to startNative.
	 */
	private ICyteriaConfigurator _configurator;
	/**
	 * The task most recently started by this device. connect, fwDownload, initialize and doConnect
	 * replace it under _synObject, and cleanup stops and clears it.
	 */
	private ICyteriaTask _task;
	/**
	 * Relative to the application's external files directory. It is the root the database zip is
	 * unpacked into, and it also holds configCyteria.json.
	 */
	private final String DB_RELATIVE_DIR = "common" + File.separator + "cyteria";
	private static final int DEFAULT_DB_VER = 214;
	/**
	 * Shared-preferences key whose value is the JSON of the LibManifest from the last successful
	 * database extraction. validateDB compares it with the manifest bundled in assets.
	 */
	private static final String DB_MANIFEST_KEY = CyteriaDevice.class.getSimpleName() + ".DB_MANIFEST_KEY";
    private static final String TAG = CyteriaDevice.class.getSimpleName();
    /**
     * Acquired just before WirelessConnectionTask starts. It is released when that task fails and
     * in disconnect.
     */
    private final WifiLockWrapper _wifiLock;

	/**
	 * The device's address and command port: the settings (Java system properties)
	 * cyteria.deviceAddress and cyteria.devicePort, by default the device's own access point.
	 */
	private final String CYTERIA_IP_ADDRESS = System.getProperty("cyteria.deviceAddress", "192.168.250.1");
    /**
     * Integer.getInteger falls back to 50000 when the property is absent or is not a valid
     * integer.
     */
    private final int CYTERIA_PORT  = Integer.getInteger("cyteria.devicePort", 50000);
	/**
	 * Asset read into FwVersion. It supplies the app's factory level and the firmware name and
	 * manifest given to OTA.
	 */
	private static final String FW_VERSION_FILE_NAME = "fw_version.json";

	/**
	 * UDP channel to the device, created per wireless connection. The ESP loggers and the battery
	 * provider are built on it, so cleanUDP releases them before it releases the client.
	 */
	private UDPClientImpl _udpClient;
	private IESPLogger _espLogger;
	private ESPEventLogger _espEventLogger;
	private BatteryInfoProvider _batteryInfoProvider;

	/**
	 * Lock object for reads and writes of _task, so cleanup and the start methods do not
	 * interleave when replacing or stopping the current task.
	 */
	private final Object _synObject = new Object();
	/**
	 * Set to true just before a connection task is posted. It is set back to false once the native
	 * connect call returns or the task aborts early. isConnecting reads it.
	 */
	private AtomicBoolean _isConnecting;

	// Constructor
	public CyteriaDevice (ICyteriaAPI cyteriaAPI,
						  ICyteriaContext cyteriaContext,
						  ICyteriaConfigurator configurator,
						  ICyteriaEventHandler eventHandler) {
		_cyteriaAPI = cyteriaAPI;
		_configurator = configurator;
		_cyteriaContext = cyteriaContext;
		_eventHandler = eventHandler;
		_isConnecting = new AtomicBoolean(false);
		_wifiLock = new WifiLockWrapper();
	}

	/**
	 * Prepares the native library before any connection. It re-extracts the database when needed,
	 * normalises the JSON library config on disk, and calls setSettingsFolderNative. The outcome
	 * is reported through _lstnr as onSuccess or onFailed.
	 */
	public class CyteriaPrepareTask implements ICyteriaTask {
		// Fields
		private final Context _context;
		CyteriaDeviceTaskCallback _lstnr;
		private ICyteriaContext _handler;
		/**
		 * Created anew in start, so each start begins as running. run sets it once it has
		 * finished, whether it succeeded or failed.
		 */
		private AtomicBoolean _stop;
		/**
		 * When true, any saved config is replaced by DefConfig's default config built with logging
		 * enabled.
		 */
		private boolean _shouldLogInRelease;

		// Constructor
		public CyteriaPrepareTask(Context context,
						   CyteriaDeviceTaskCallback lstnr,
						   boolean shouldLogInRelease)
		{
			_context = context;
			_lstnr = lstnr;
			_shouldLogInRelease = shouldLogInRelease;
		}

		// ICyteriaTask methods

		@Override
		public boolean isRunning() {
			return !_stop.get();
		}

		@Override
		@SuppressLint("CommitPrefEdits")
		public void run() {
			// Holds the bundled zip asset stream, despite its name. It stays null if the asset
			// cannot be opened, which then counts as an extraction failure.
			InputStream destinationPath = null;
			// getExternalFilesDir returns null when external storage is unavailable. That case
			// skips all setup and fails with code -13.
			File externalFolder = _context.getExternalFilesDir(null);
			if(externalFolder != null) {
				String dbRoot = externalFolder.getAbsolutePath() + File.separator + DB_RELATIVE_DIR;
				Gson gson = new Gson();
				// The manifest bundled in db.json. If it is missing or malformed, it parses to
				// null and forces extraction.
				LibManifest currentManifest = parseLibManifest(_context, gson);
				// Extraction happens when there is no bundled manifest or validateDB reports a
				// mismatch. A mismatch means the saved manifest differs in dbVer or library file
				// name, or the database folder is gone.
				if (currentManifest == null || !validateDB(_context, externalFolder, gson, currentManifest)) {
					try {
						destinationPath = _context.getAssets().open("walabotconfig.zip");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// On a failed extraction the task reports code -11, marks itself stopped and
					// skips the config and native steps.
					if (destinationPath == null || !extractDB(dbRoot, destinationPath)) {
						Log.e("CyteriaDevice", "DB Extraction Error");
						_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -11, -1, -1, null, null));
						_stop.set(true);
						return;
					} else {
						// The manifest is stored only after a successful extraction, so the next
						// run can skip unpacking. commit writes it synchronously before the native
						// setup continues.
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_context).edit();
						editor.putString(DB_MANIFEST_KEY, gson.toJson(currentManifest));
						editor.commit();
					}
				}

				// The config file sits inside the freshly extracted database root. The device log
				// sits directly in the external files directory.
				String configFilePath = dbRoot + File.separator + "configCyteria.json";
				String devLogFilePath = externalFolder + File.separator + "devLog.txt";

				CyteriaLibConfig currentLibConfig = loadCyteriaLibConfig(configFilePath);

				// There are three cases. A missing config, or release logging requested, gives
				// DefConfig's default. A saved config with dev mode on is replaced by a plain new
				// CyteriaLibConfig. Anything else is kept unchanged, so updateConfig stays false
				// unless a later path check changes it.
				boolean updateConfig;
				if (currentLibConfig == null || _shouldLogInRelease) {
					currentLibConfig = DefConfig.getDefaultLibConfig(devLogFilePath, _shouldLogInRelease);
					updateConfig = true;
				} else {
					if (currentLibConfig.isDevModeEnabled()) {
						currentLibConfig = new CyteriaLibConfig();
						updateConfig = true;
					} else {
						updateConfig = false;
					}
				}
				// The stored paths must match the current directories. If the external files path
				// changes, for example after a storage move, both fields are rewritten and the
				// file is saved again.
				if (currentLibConfig.getSettingsFolderPath() == null
						|| !currentLibConfig.getSettingsFolderPath().equals(dbRoot)) {
					currentLibConfig.setDataPath(dbRoot);
					updateConfig = true;
				}
				if (currentLibConfig.getDevLogFilePath() == null
						|| !currentLibConfig.getDevLogFilePath().equals(devLogFilePath)) {
					currentLibConfig.setDevLogFilePath(devLogFilePath);
					updateConfig = true;
				}
				// A config without an ESP32 section gets one with all three timeouts set to 0, so
				// later code can read it without a null check.
				if (currentLibConfig.getEsp32Config() == null) {
					currentLibConfig.setESP32Timeouts(0, 0, 0);
					updateConfig = true;
				}
				// Save new config if required
				if (updateConfig) {
					saveCyteriaLibConfig(configFilePath, currentLibConfig);
				}

				Log.i(TAG, "cyteriaAPI.setSettingsFolderNative");
				// The native side receives the config file path, not a folder. A result of 0 means
				// success, and any other value becomes a SET_SETTINGS_FOLDER_NATIVE error with
				// code -9.
				int result = _cyteriaAPI.setSettingsFolderNative(configFilePath);
				// onSDKInitializeEx fires for every result, with the native extended error and
				// error string read right after the call.
				_eventHandler.onSDKInitializeEx(result, _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative());
				if (result == 0) {
					Log.i(TAG, "cyteriaAPI.setSettingsFolderNative, result: 0");
					_lstnr.onSuccess();
				} else {
					Log.i(TAG, "cyteriaAPI.setSettingsFolderNative, result: 1");
					_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, ErrorApiName.SET_SETTINGS_FOLDER_NATIVE,
							CyteriaErrorSource.CONNECTION_TASK, -9 , result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative(), new Exception("Initialize Error")));
				}
			} else {
				String errorMessage = "Internal files issue, try to uninstall and re-install new version. Not working - contact us";
				Log.i(TAG, "context.getExternalFilesDir: null, errorMessage: " + errorMessage);
				_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -13, -1, -1, null, null));
			}
			// Marks the task finished on both the success and failure paths, so isRunning then
			// returns false.
			_stop.set(true);
		}

		@Override
		public void start(ICyteriaContext handler) {
			// A fresh flag lets the same task object be started again. run then executes on
			// whatever thread _cyteriaContext posts to.
			_stop = new AtomicBoolean(false);
			_handler = handler;
			_handler.post(this);
		}

		@Override
		public void stop() {
			// cancelRunnable removes the posted run if it has not started yet. run does not read
			// the flag itself.
			_stop.set(true);
			_handler.cancelRunnable(this);
		}
	}

	/**
	 * Connects over USB. It hands the connection's file descriptor to the native side, connects by
	 * device name, applies the initial scan configuration, and starts the native engine. A stop
	 * request is honoured between each of these steps.
	 */
	public class ConnectionTask implements ICyteriaTask {
		// Fields
		private final UsbDevice _device;
		private final UsbDeviceConnection _connection;
		private final CyteriaDeviceTaskCallback _lstnr;
		private ICyteriaContext _handler;
		private AtomicBoolean _stop;

		// Constructor
		public ConnectionTask(UsbDevice device,
							  UsbDeviceConnection connection,
							  CyteriaDeviceTaskCallback lstnr)
		{
			_stop = new AtomicBoolean(false);
			_device = device;
			_connection = connection;
			_lstnr = lstnr;
		}

		// ICyteriaTask methods

		@Override
		public boolean isRunning() {
			return !_stop.get();
		}

		@Override
		public void run() {
			// The global descriptor is set before the name and stop checks, so it is in place even
			// when the task aborts early.
			_cyteriaAPI.setGlobalFDNative(_connection.getFileDescriptor());
			String deviceName = _device.getDeviceName();
			// Start Connection
			int result;
			// Checks run in order. A null device name fails with -10 and fires
			// onCyteriaConnectionFailed. A stop already requested fails with -7 and fires no
			// event.
			if (deviceName == null) {
				CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc, -10, -1, -1, null, new Exception("Device name is NULL!"));
				_isConnecting.set(false);
				_lstnr.onFailed(error);
				_eventHandler.onCyteriaConnectionFailed(error);
				return;
			} else if (_stop.get()) {
				_isConnecting.set(false);
				_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -7, -1, -1, null, null));
				return;
			}
			// Blocks until the native connect returns. _isConnecting is cleared afterwards
			// whatever the result.
			result = _cyteriaAPI.connectUsingHandleNative(_connection.getFileDescriptor(), deviceName);
			_eventHandler.onCyteriaSDKNativeConnect(result);
			_isConnecting.set(false);
			// The flag is checked again after the blocking call. A stop that arrived during the
			// connect is therefore reported as -7 even when the connect succeeded.
			if (_stop.get()) {
				_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -7, -1, -1, null, null));
			} else if (result == 0) {
				if (_stop.get()) {
					_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -7, -1, -1, null, null));
					return;
				}
				// The initial scan configuration is chosen from the product and vendor IDs of the
				// descriptor that connect built.
				ScanConfig config = DefConfig.getInitialScanConfig (_deviceDesc.getProductId(), _deviceDesc.getVendorId());
				// Starting only happens inside setConfiguration's success callback, so
				// startNative(-1) never runs before the configuration is applied.
				_configurator.setConfiguration(config, false , new CyteriaDeviceTaskCallback() {
					@Override
					public void onSuccess() {
						int result = _cyteriaAPI.startNative(-1);
						_eventHandler.onCyteriaSDKNativeStart(result);
						if (_stop.get()) {
							_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -7, -1, -1, null, null));
						} else if (result == 0) {
							_lstnr.onSuccess();
						} else {
							CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc, ErrorApiName.START_NATIVE,
                                    CyteriaErrorSource.CONNECTION_TASK, -9 , result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative(), new Exception("Start Error"));
							_lstnr.onFailed(error);
							_eventHandler.onCyteriaConnectionFailed(error);
						}
						// Set after the start attempt on all three branches, so the task stops
						// counting as running.
						_stop.set(true);
					}

					// Configuration failures are passed straight to the caller's listener, without
					// an onCyteriaConnectionFailed event.
					@Override
					public void onFailed(CyteriaConnectionError error) {
						_lstnr.onFailed(error);
					}
				} );
			} else {
				// A non-zero native connect result becomes a CONNECT_USING_HANDLE_NATIVE error
				// with code -9. The event fires before the listener is told.
				CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc, ErrorApiName.CONNECT_USING_HANDLE_NATIVE,
                        CyteriaErrorSource.CONNECTION_TASK, -9 , result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative(), new Exception("Connection Error"));
				_eventHandler.onCyteriaConnectionFailed(error);
				_stop.set(true);
				_lstnr.onFailed(error);
			}
		}

		@Override
		public void start(ICyteriaContext handler) {
			// Here _stop is created once in the constructor, so a task that was stopped stays
			// stopped if it is started again.
			_handler = handler;
			_handler.post(this);
		}

		@Override
		public void stop() {
			_stop.set(true);
			_handler.cancelRunnable(this);
		}

	}  // ConnectionTask

	/**
	 * Sends firmware to a USB-attached device through the native library. It reports success when
	 * fwDownloadNative returns 0 and failure otherwise. Unlike the connection tasks, it does not
	 * check the stop flag during run.
	 */
	public class FWDownloadTask implements ICyteriaTask {
		// Fields
		private final UsbDevice _device;
		private final UsbDeviceConnection _connection;
		private final CyteriaDeviceTaskCallback _lstnr;
		private ICyteriaContext _handler;
		private AtomicBoolean _stop = new AtomicBoolean(false);

		// Constructor
		public FWDownloadTask(UsbDevice device,
							  UsbDeviceConnection connection,
							  CyteriaDeviceTaskCallback lstnr)
		{
			_device = device;
			_connection = connection;
			_lstnr = lstnr;
		}

		// ICyteriaTask methods

		@Override
		public boolean isRunning() {
			return !_stop.get();
		}

		@Override
		public void run() {
			// Start Firmware Download
			_cyteriaAPI.setGlobalFDNative(_connection.getFileDescriptor());
			// The device name is passed as is. A non-zero result is reported both to
			// onFwDownloadFailed and, as a FW_DOWNLOAD_NATIVE error with code -9, to the listener.
			int result = _cyteriaAPI.fwDownloadNative(_connection.getFileDescriptor(),_device.getDeviceName());
			if (result == 0) {
				_lstnr.onSuccess();
			} else {
				CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc, ErrorApiName.FW_DOWNLOAD_NATIVE,
						CyteriaErrorSource.CONNECTION_TASK, -9 , result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative(), new Exception("FWDownload Error"));
				_eventHandler.onFwDownloadFailed(result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative());
				_lstnr.onFailed(error);
			}
			_stop.set(true);
		}

		@Override
		public void start(ICyteriaContext handler) {
			_handler = handler;
			_handler.post(this);
		}

		@Override
		public void stop() {
			_stop.set(true);
			_handler.cancelRunnable(this);
		}
	}  // FWDownloadTask

	/**
	 * Connects over Wi-Fi. It opens a TCP socket to the device on the given network, hands its
	 * descriptor to enableWifiDeviceBySocketNative, and then, like the USB path, connects,
	 * configures and starts. Its error codes use -16, and -17 marks a stop.
	 */
	public class WirelessConnectionTask implements ICyteriaTask {
		// Fields
		private final String _ip;
		private final int _port;
		private final Network _network;
		private final CyteriaDeviceTaskCallback _lstnr;
		private ICyteriaContext _handler;
		private AtomicBoolean _stop;

		// Constructor
		public WirelessConnectionTask(final String ip,  final int port, final Network network, CyteriaDeviceTaskCallback lstnr)
		{
			_ip = ip;
			_port = port;
			_network = network;
			_lstnr = lstnr;
			_stop = new AtomicBoolean(false);
		}

		// ICyteriaTask methods
		@Override
		public boolean isRunning() {
			return !_stop.get();
		}

		@Override
		public void run() {
			// A stop requested before the task runs fails at once with -17 and opens no socket.
			if (_stop.get()) {
				_isConnecting.set(false);
				_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -17, -1, -1, null, null));
				return;
			}
			int result;
            try {
                // The socket is kept in the field so disconnect can shut it down later, even if a
                // later step fails.
                _socket = new Socket();
                _socket.setTcpNoDelay(true);
                // In setPerformancePreferences the arguments weight connection time, latency and
                // bandwidth, so (0,1,0) ranks low latency highest.
                _socket.setPerformancePreferences(0,1,0);
                _socket.setTrafficClass(0x10);
                // bindSocket makes the socket use the device's access-point network even when
                // another network is the system default.
                _network.bindSocket(_socket);
                SocketAddress socketAddress = new InetSocketAddress(_ip, _port);
                _socket.connect(socketAddress);
                _eventHandler.onOpenSocket(0,"TCP",_port,_ip);
                _pfd =  ParcelFileDescriptor.fromSocket(_socket);
                _eventHandler.onGetFileDescriptor(_pfd.getFd());
                Log.i(TAG, "cyteriaAPI.enableWifiDeviceBySocketNative");
                // The native side takes over I/O on the socket through the descriptor number from
                // the ParcelFileDescriptor.
                result = _cyteriaAPI.enableWifiDeviceBySocketNative(_pfd.getFd());
            } catch (IOException e) {
            	Log.i(TAG, "WirelessConnectionTask: got IOException, protocol: " + "TCP" + " port " + _port);
                _eventHandler.onOpenSocket(1,"TCP",_port, _ip, e.getLocalizedMessage());
                e.printStackTrace();
                // Enable Wifi Device By Socket Native - exception
                result = 24;
            }
			// A setup failure is checked before a stop request. Both clear _isConnecting before
			// reporting, since the native connect below will not run.
			if (result != 0) {
            	Log.i(TAG,"cyteriaAPI.enableWifiDeviceBySocketNative result: " + result);
				_isConnecting.set(false);
				_lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, ErrorApiName.ENABLE_WIFI_DEVICE_BY_SOCKET_NATIVE,
						CyteriaErrorSource.CONNECTION_TASK, -16 , result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative(), new Exception("Initialize Error")));
				return;
			} else if (_stop.get()) {
                _isConnecting.set(false);
                _lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -17, -1, -1, null, null));
                return;
            }
            // connectAnyNative takes no arguments. It relies on the socket already registered by
            // enableWifiDeviceBySocketNative.
            result = _cyteriaAPI.connectAnyNative();
            _eventHandler.onCyteriaSDKNativeConnect(result);
            _isConnecting.set(false);
            Log.i(TAG,"cyteriaAPI.connectAnyNative result: " + result);
            if(result == 0) {
                if (_stop.get()) {
                    _lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, ErrorApiName.STOP, CyteriaErrorSource.CONNECTION_TASK, -17, -1, -1, null, null));
                    return;
                }
                // The initial scan configuration comes from the descriptor set by doConnect, which
                // is the device the ID or update step returned.
                ScanConfig config = DefConfig.getInitialScanConfig (_deviceDesc.getProductId(), _deviceDesc.getVendorId());
                _configurator.setConfiguration(config, false , new CyteriaDeviceTaskCallback() {
                    @Override
                    public void onSuccess() {
                        int result = _cyteriaAPI.startNative(-1);
                        _eventHandler.onCyteriaSDKNativeStart(result);
                        // A stop arriving during startNative is reported as -17 and returns
                        // without setting _stop.
                        if (_stop.get()) {
                            _lstnr.onFailed(new CyteriaConnectionError(_deviceDesc, -17, -1, -1, null, null));
                            return;
                        }
                        Log.i(TAG,"_cyteriaAPI.startNative(CyteriaAlgorithm.DEFAULT), result: " + result);
                        if (result == 0) {
                            _lstnr.onSuccess();
                        } else {
                        	CyteriaConnectionError error = new CyteriaConnectionError(
									_deviceDesc,
									ErrorApiName.START_NATIVE,
									CyteriaErrorSource.CONNECTION_TASK,
									-16 ,
									result ,
									_cyteriaAPI.getExtendedErrorNative(),
									_cyteriaAPI.getErrorStringNative(),
									new Exception("Start Error"));
                            _lstnr.onFailed(error);
                            _eventHandler.onCyteriaConnectionFailed(error);
                        }
                        _stop.set(true);
                    }

                    @Override
                    public void onFailed(CyteriaConnectionError error) {
						// The configurator's error is rebuilt with code -16, keeping every other
						// field, so all wireless failures carry the same code. A null error is
						// passed on unchanged.
						if (error != null) {
							error = new CyteriaConnectionError(
									error.getDevice(),
									error.getApiName(),
									error.getErrorSource(),
									-16,
									error.getNativeResult(),
									error.getNativeExtendedError(),
									error.getNativeExtendedString(),
									error.getThrowable());
						}
						Log.i(TAG,"setConfiguration failed, errorMessage " + (error != null ? error.getFormattedString() : "No error object"));
						_lstnr.onFailed(error);

					}
                } );
            } else {

                // A non-zero connect result becomes a CONNECT_ANY_NATIVE error with code -16. The
                // event fires and the task is marked stopped before the listener is told.
                CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc, ErrorApiName.CONNECT_ANY_NATIVE,
						CyteriaErrorSource.CONNECTION_TASK, -16 , result , _cyteriaAPI.getExtendedErrorNative(), _cyteriaAPI.getErrorStringNative(), new Exception("Connection Error"));
                _eventHandler.onCyteriaConnectionFailed(error);
                Log.i(TAG,"cyteriaAPI.connectAnyNative result: " + result +
						" errorMessage: " + error.getFormattedString());
				_stop.set(true);
				_lstnr.onFailed(error);
            }
		}


		@Override
		public void start(ICyteriaContext handler) {
			_handler = handler;
			_handler.post(this);
		}

		@Override
		public void stop() {
			_stop.set(true);
			_handler.cancelRunnable(this);
		}
	}  // WirelessConnectionTask

	/**
	 * Cleans up and clears the battery provider. It is safe to call when none exists.
	 */
	private void cleanBatteryInfoProvider() {
		if (_batteryInfoProvider != null) {
			_batteryInfoProvider.cleanup();
		}
		_batteryInfoProvider = null;
	}

	private void cleanEspEventLogger() {
		if (_espEventLogger != null) {
			_espEventLogger.cleanup();
			_espEventLogger = null;
		}
	}

	private void cleanEspLogger() {
		if (_espLogger != null) {
			_espLogger.cleanup();
			_espLogger = null;
		}
	}

	/**
	 * Releases the objects built on _udpClient before the client itself. Each helper checks for
	 * null, so a second call does nothing.
	 */
	private void cleanUDP() {
		cleanEspLogger();
		cleanEspEventLogger();
		cleanBatteryInfoProvider();
		cleanUDPClient();
	}

	private void cleanUDPClient() {
		if (_udpClient != null) {
			_udpClient.cleanup();
			_udpClient = null;
		}
	}

    /**
     * Tears the device down with no regard for failures. The disconnect result is ignored, the
     * current task is stopped, and lstnr.onSuccess is posted after the disconnect runnable.
     */
    @Override
	public void cleanup(final CyteriaDeviceTaskCallback lstnr) {
		// Disconnect
		disconnect(new CyteriaDeviceTaskCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailed(CyteriaConnectionError error) {
			}
		});
		// Stop current Task
        synchronized (_synObject) {
            if (_task != null) {
                _task.stop();
                _task = null;
            }
        }
		// Post Callback
		_cyteriaContext.post(new Runnable() {
			@Override
			public void run() {
				lstnr.onSuccess();
			}
		});
	}

	/**
	 * Starts a USB connection. The descriptor is built first so an error can carry it. Without a
	 * context, the call fails with -3, both to the listener and as an event.
	 */
	@Override
	public void connect(Context context, final UsbDeviceConnection connection, final UsbDevice device, final CyteriaDeviceTaskCallback lstnr) {
		_deviceDesc = new DeviceDescriptor(device);
		// Start Connection Task
        if (_cyteriaContext != null) {
			// The flag is set before the task is posted, so isConnecting reports true from now
			// until the native connect returns.
			_isConnecting.set(true);
            synchronized (_synObject) {
                _task = new ConnectionTask(device, connection, lstnr);
                _task.start(_cyteriaContext);
            }
        } else {
            CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc,
                    -3, -1, -1, null, new Exception("No Cyteria device handler!"));
            lstnr.onFailed(error);
            _eventHandler.onCyteriaConnectionFailed(error);
        }
	}

	/**
	 * Runs the full wireless flow. It sets up UDP logging, then reads the device ID and checks the
	 * serial, main client and factory level. Depending on those it updates firmware or goes
	 * straight to initialize and WirelessConnectionTask. Every failure on the way passes through
	 * handleError, which tears down the UDP objects before it notifies lstnr.
	 */
	@Override
	public void connectCyteriaWireless(final Context context,
									   final CyteriaAPNetwork network,
                                       final WirelessConnectionFlowCallback connectionFlowCallback,
									   final CyteriaWirelessDeviceTaskCallback lstnr,
									   final WifiConnector wifiConnector,
									   boolean isUserARecorder) {
		// Any UDP objects from an earlier attempt are released before new ones are built on the
		// network passed in.
		cleanUDP();
        _udpClient = new UDPClientImpl(_eventHandler, isUserARecorder);
        _espLogger = new ESPLoggerImpl(context, _udpClient);
        _espEventLogger = new ESPEventLogger(_udpClient, _eventHandler);
        // The loggers and the UDP client are started on the access-point network before the ID
        // task runs, so device traffic during ID and update is logged.
        _espLogger.start(context, network.getNetwork());
        _espEventLogger.start();
        _udpClient.start(network.getNetwork());
        _batteryInfoProvider = new BatteryInfoProvider(_udpClient, _eventHandler);

		// Start Get Cyteria ID Task
		_task = new WirelessGetIdTask(CYTERIA_IP_ADDRESS, CYTERIA_PORT, network.getNetwork(), _eventHandler, new WirelessGetIdTask.GetIdListener() {
			@Override
			public void onFailed(CyteriaConnectionError error) {
				handleError(error);
			}

			@Override
			public void onSuccess(final DeviceDescriptor descriptor) {
				// The battery task is started but not kept. A result it returns is only written to
				// the ESP log.
				WirelessGetBatteryTask getBatteryTask = new WirelessGetBatteryTask(
						CYTERIA_IP_ADDRESS,
						CYTERIA_PORT,
						network.getNetwork(),
						_eventHandler,
						isUserARecorder,
						new WirelessGetBatteryTask.GetBatteryListener() {
							@Override
							public void onComplete(Result<CyteriaBatteryInfo> result, boolean isFinal) {
								// _espLogger is null once cleanUDP has run, for example after an
								// error, so a late battery result is dropped.
								if (result.getResult() != null && _espLogger != null) {
									Log.i(TAG, "CyteriaBatteryInfo:  " + result.getResult().toString());
									String resultAsStr = "\t getBatteryResult: " + result.getResult().toString() + "\n";
									_espLogger.writeMessageToLog(resultAsStr, isUserARecorder);
								}
							}
						}
				);
				getBatteryTask.start(_cyteriaContext);
				connectionFlowCallback.onConnectingToCyteria();
				// The checks run in order: serial prefix, main client, factory level. Failing one
				// gives -4, -21 or -23. The -4 error carries no descriptor.
				if(isDeviceSerialSupported(context, descriptor.getSerialNumber())) {
					if (descriptor.isMainClient()) {
						FwVersion fwManifest = getFWVersionFromAssets(context);
						int cyteriaFactoryLevel = descriptor.getFactoryLevel();
						// With fw_version.json missing, the app level is -1, so a device reporting
						// level 0 or higher is rejected. For example, app level 2 accepts device
						// levels up to 2 and rejects 3.
						int appFactoryLevel = fwManifest != null ? fwManifest.getAppFactoryLevel() : -1;
						if (isVersionSupported(appFactoryLevel, cyteriaFactoryLevel)) {
							_eventHandler.onCheckFWVersion(descriptor.isFactory(), descriptor.getVersion(), fwManifest.getFwVersionName());
							final OTA ota = new OTA(context, _cyteriaContext, wifiConnector, fwManifest, _eventHandler);
							// A factory device is always updated. Otherwise, if OTA reports a
							// newer firmware, the app is asked first and the update runs only from
							// onContinue. If not, the connection proceeds directly.
							if (descriptor.isFactory()) {
								doOTA(ota, descriptor);
							} else if (ota.shouldUpdate(descriptor)) {
								connectionFlowCallback.onNewCyteriaFirmwareUpdateFound(new WirelessConnectionContinuationCallback() {
									@Override
									public void onContinue() {
										doOTA(ota, descriptor);
									}
								});
							} else {
								doConnect(descriptor, network, isUserARecorder);
							}
						} else {
                        	String errorMessage = "device version is not supported, cyteriaFactoryLevel: " + cyteriaFactoryLevel + " appFactoryLevel: " + appFactoryLevel;
                            CyteriaConnectionError error = new CyteriaConnectionError(descriptor,
                            		-23, -1, -1, null, new FactoryLevelException(cyteriaFactoryLevel, appFactoryLevel));
							Log.i(TAG,errorMessage);
                            handleError(error);
                        }
					} else {
						String errorMessage = "Connected to Another Phone";
						CyteriaConnectionError error =
                                new CyteriaConnectionError(
                                        descriptor, -21, -1, -1, null, null);
						Log.i(TAG,"device is not main client, errorMessage: " + errorMessage);
						handleError(error);
					}
				} else {
					String errorMessage = "This application supports Cyteria DIY, while you connected another Cyteria device";
                    CyteriaConnectionError error = new CyteriaConnectionError(null, -4, -1, -1, null, null);
					Log.i(TAG,"device serial is not supported. device serial: " + descriptor.getSerialNumber() + " errorMessage: " + errorMessage );
                    handleError(error);
                }
			}

			// Stores the descriptor for later error reports and scan configuration. It runs the
			// prepare task first and starts the wireless connection only from that task's success
			// callback.
			private void doConnect(
					final DeviceDescriptor descriptor,
					final CyteriaAPNetwork network,
					boolean isUserARecorder) {
				_deviceDesc = descriptor;
                // 1. Initialize
                // 2. Start Wireless Connection Task
                initialize(context, new CyteriaDeviceTaskCallback() {
                    @Override
                    public void onSuccess() {
                        // Start Wireless Connection Task
						if (_cyteriaContext != null) {
							_isConnecting.set(true);
							synchronized (_synObject) {
								// The Wi-Fi lock is held for the whole connection. It is released
								// on failure here or later in disconnect.
								_wifiLock.aquire(context);
								_task = new WirelessConnectionTask(CYTERIA_IP_ADDRESS, CYTERIA_PORT, network.getNetwork(), new CyteriaDeviceTaskCallback() {
                                    @Override
                                    public void onSuccess() {
                                        lstnr.onSuccess();
                                        // Continuous device logs are turned off only after the
                                        // connection has fully started.
                                        _espEventLogger.stopContinuousLogs();
                                    }

                                    @Override
                                    public void onFailed(CyteriaConnectionError error) {
										_wifiLock.release();
                                        handleError(error);
                                    }
                                });
                                _task.start(_cyteriaContext);
                            }
                        } else {
							CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc,
									-15, -1, -1, null, new Exception("No Cyteria device handler!"));
							handleError(error);
						}
                    }

                    @Override
                    public void onFailed(CyteriaConnectionError error) {
                        handleError(error);
                    }
                }, isUserARecorder);

			}

			// Updates the device firmware. Each OTA stage is mapped to a progress callback. On
			// success it connects with the descriptor and network that OTA returns, which may
			// differ from the ones passed in.
			private void doOTA(
					final OTA ota,
					final DeviceDescriptor descriptor
			) {
				Log.i(TAG,"doOTA");
				_deviceDesc = descriptor;
				ota.startOTA(descriptor, CYTERIA_IP_ADDRESS, CYTERIA_PORT, network, new OTAListener() {
					@Override
					public void onFailure(@NotNull CyteriaConnectionError error) {
						handleError(error);
					}

					@Override
					public void onGetIDSuccess(@NotNull DeviceDescriptor descriptor) {
						// Keeps _deviceDesc current with the ID read during the update, so a later
						// failure reports the right device.
						_deviceDesc = descriptor;
					}

					@Override
					public void onStage(@NotNull OTAStage otaStage) {
						switch (otaStage) {
							case STARTING_OTA:
								connectionFlowCallback.onConnectingToCyteria();
								break;
							case CONNECTING_TO_WIFI:
								connectionFlowCallback.onConnectingToWifi();
								break;
							case GETTING_CYTERIA_ID:
								lstnr.onConnectToDevice();
								connectionFlowCallback.onWifiConnected(network);
								break;
							case UPDATING_FIRMWARE:
								connectionFlowCallback.onUpdatingCyteriaFirmware();
								break;
							case DISCONNECTING_FROM_WIFI:
								lstnr.onManuallyDisconnectingFromWifi();
								break;
							default:
								break;
						}
					}

					@Override
					public void onSuccess(@NotNull DeviceDescriptor descriptor, @NotNull CyteriaAPNetwork network) {
						doConnect(descriptor, network, isUserARecorder);
					}
				});
			}

			// The single failure path of the wireless flow. It releases the UDP objects before the
			// caller hears of the error.
			private void handleError(CyteriaConnectionError error) {
                cleanUDP();
                lstnr.onFailed(error);
            }

		});
		// Posts the ID task, so the whole flow continues on the context's thread.
		_task.start(_cyteriaContext);
	}

	/**
	 * Checks the serial against the supported prefixes in resources. The match is a
	 * case-insensitive prefix test using Locale.US. For example, serial "AB12X" matches entry
	 * "ab12". A null serial is never supported.
	 */
	private boolean isDeviceSerialSupported(Context context, String serialNumber) {
		if (serialNumber != null) {
			final String[] supportedSerialNumbers = context.getResources().getStringArray(R.array.supported_serial_numbers);
			for (String supportedSerialNumber : supportedSerialNumbers) {
				if (serialNumber.toLowerCase(Locale.US).startsWith(supportedSerialNumber.toLowerCase(Locale.US))) {
					return true;
				}
			}
		}
		return false;
	}

	private FwVersion getFWVersionFromAssets(Context context) {
		Gson gson = new Gson();
		return parseFile(context, gson, FwVersion.class, FW_VERSION_FILE_NAME);
	}

	/**
	 * Runs on the context. It stops and disconnects the native side, tears down UDP, closes the
	 * descriptor and socket, and releases the Wi-Fi lock. lstnr.onSuccess is called only when
	 * disconnectNative returns 0, and onFailed is never called.
	 */
	@Override
	public void disconnect(final CyteriaDeviceTaskCallback lstnr) {
		_cyteriaContext.post(new Runnable() {
			@Override
			public void run() {
				int result = _cyteriaAPI.stopNative();
				_eventHandler.onCyteriaSDKNativeStop(result);
				int result1 = _cyteriaAPI.disconnectNative();
				_eventHandler.onCyteriaSDKNativeDisconnect(result1);
				cleanUDP();
				// The descriptor is closed before the socket. _pfd is cleared only when close
				// succeeds.
				if (_pfd != null) {
					try {
						_pfd.close();
						_pfd = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (_socket != null) {
					try {
						// Each shutdown and close step is guarded by the socket's own state, so a
						// socket that is already half-closed does not throw here. Any IOException
						// is reported as onCloseSocket with status 1.
						if (!_socket.isInputShutdown()) {
							_socket.shutdownInput();
						}
						if (!_socket.isOutputShutdown()) {
							_socket.shutdownOutput();
						}
						if (!_socket.isClosed()) {
							_socket.close();
						}
						_socket = null;
						_eventHandler.onCloseSocket(0, "TCP", CYTERIA_PORT);
					} catch (IOException e) {
						_eventHandler.onCloseSocket(1, "TCP", CYTERIA_PORT);
						e.printStackTrace();
					}
				}
				_wifiLock.release();
                if (result1 == 0) {
					lstnr.onSuccess();
				}
			}
		});
	}

	/**
	 * Starts a firmware download over USB. Unlike connect, it leaves _isConnecting unchanged.
	 */
	@Override
	public void fwDownload(Context context, final UsbDeviceConnection connection, final UsbDevice device, final CyteriaDeviceTaskCallback lstnr) {
		// Start FwDownload Task
        if (_cyteriaContext != null) {
            synchronized (_synObject) {
                _task = new FWDownloadTask(device, connection, lstnr);
                _task.start(_cyteriaContext);
            }
        } else {
            CyteriaConnectionError error = new CyteriaConnectionError(_deviceDesc,
                    -3, -1, -1, null, new Exception("No Cyteria device handler!"));
            lstnr.onFailed(error);
            _eventHandler.onCyteriaConnectionFailed(error);
        }
	}

	@Override
	public AppStatus getStatus() {
		AppStatus appStatus = AppStatus.STATUS_DISCONNECTED;
		double[] statusValue = _cyteriaAPI.getStatusNative();
		// A null or empty status array leaves the result at STATUS_DISCONNECTED without firing an
		// event.
		if (statusValue != null && statusValue.length > 0) {
			AppStatus[] statusValues = AppStatus.values();
			double stateUnboxed = statusValue[0];
			// The native status is a double used as an index into AppStatus. For example, 2.0 maps
			// to values()[2] and 1.7 truncates to values()[1]. A negative or too-large value is
			// passed raw to onGotCyteriaStatus, and the method returns STATUS_DISCONNECTED.
			if (stateUnboxed < 0.0 || stateUnboxed >= statusValues.length) {
				_eventHandler.onGotCyteriaStatus(stateUnboxed);
			} else {
				appStatus = statusValues[(int) stateUnboxed];
			}
		}
		return appStatus;
	}

	@Override
	public int getSupportedFeatures() {
		return _cyteriaAPI.getSupportedFeaturesNative();
	}

	/**
	 * Starts the prepare task. If there is no context, nothing is posted and lstnr is never
	 * called.
	 */
	@Override
	public void initialize(final Context context, final CyteriaDeviceTaskCallback lstnr, boolean shouldLogInRelease) {
		// Start Initializing Task
        synchronized (_synObject) {
            if (_cyteriaContext != null) {
                _task = new CyteriaPrepareTask(context, lstnr, shouldLogInRelease);
                _task.start(_cyteriaContext);
            }
        }
	}

	@Override
	public boolean isConnecting() {
		return _isConnecting.get();
	}

	@Override
	public void forceDBChange(Context context, String chosenDbVersion) {

	}

	@Override
	public BatteryInfoProvider getBatteryInfoProvider() {
		return _batteryInfoProvider;
	}

	@Override
	public DeviceDescriptor getDeviceDescriptor() {
		return _deviceDesc;
	}

	// Private DBVerification

	public class LibManifest {
		/**
		 * Gson fills these by field name from db.json, and they are saved to shared preferences in
		 * the same form. validateDB compares only dbVer and ixlanorLibFileName.
		 */
		int dbVer;
		String flavor;
		String ixlanorLibFileName;
	}

	/**
	 * Deletes depth-first, so each directory is emptied before its own delete. A plain file is
	 * just deleted.
	 */
	private void deleteFolder(File dir) {
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (String aChildren : children) {
				File childFile = new File(dir, aChildren);
				if (childFile.isDirectory()) {
					deleteFolder(childFile);
				} else {
					childFile.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Replaces the database folder with the zip's contents. An old folder is removed when its
	 * parent exists, and otherwise the parent path is created. Any exception, including one from
	 * unzip, gives false.
	 */
	private boolean extractDB (String newLoc, InputStream srcZipStream) {
		try {
			File dstDir = new File(newLoc);
			if (dstDir.getParentFile().exists()) {
				deleteFolder(dstDir);
			} else {
				dstDir.getParentFile().mkdirs();
			}
			Utils.unzip(srcZipStream, dstDir);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only when the database folder exists and the saved manifest matches the bundled
	 * one. reasonToTriggerChange starts true, so a missing, malformed or non-positive saved
	 * manifest means a change is needed. For example, saved dbVer 5 against bundled 6 gives false
	 * and forces re-extraction.
	 */
	private boolean validateDB (Context context, File externalFolder, Gson gson, LibManifest currentManifest) {
		String dbRoot = externalFolder.getAbsolutePath() + File.separator + DB_RELATIVE_DIR;
		String manifestString = PreferenceManager.getDefaultSharedPreferences(context).getString(DB_MANIFEST_KEY, null);
		boolean reasonToTriggerChange = true;
		try {
			if (manifestString != null) {
				LibManifest savedManifest = gson.fromJson(manifestString, LibManifest.class);
				// Only dbVer (which must be positive) and ixlanorLibFileName are compared; flavor
				// is ignored.
				if (savedManifest != null && savedManifest.dbVer > 0) {
					if (savedManifest.dbVer == currentManifest.dbVer) {
						if (savedManifest.ixlanorLibFileName != null && savedManifest.ixlanorLibFileName.equals(currentManifest.ixlanorLibFileName)) {
							reasonToTriggerChange = false;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A matching manifest is not enough on its own. If the folder was deleted outside the app,
		// it is extracted again.
		boolean fileExists = (new File(dbRoot)).exists();
		return fileExists && !reasonToTriggerChange;
	}

	private LibManifest parseLibManifest(Context context, Gson gson) {
		return parseFile(context, gson, LibManifest.class, "db.json");
	}

	/**
	 * Reads a JSON asset into the given class. A missing asset, bad JSON or any other exception
	 * gives null, and both streams are closed by try-with-resources.
	 */
	private <T>T parseFile(Context context, Gson gson, Class<T> classOfT, String fileName) {
		try (InputStream is = context.getAssets().open(fileName);
			 JsonReader reader = new JsonReader(new InputStreamReader(is))) {
            return gson.fromJson(reader, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the file is missing. An empty file, which Gson parses to null, or an
	 * unreadable file is deleted, so the prepare task falls back to defaults and writes a fresh
	 * one.
	 */
	private CyteriaLibConfig loadCyteriaLibConfig(String jsonConfigPath) {
		File configFile = new File(jsonConfigPath);
		CyteriaLibConfig readConfig = null;
		if (configFile.exists()) {
			FileReader fileReader = null;
			try {
				fileReader = new FileReader(configFile);
				Gson gson = new Gson();
				readConfig = gson.fromJson(fileReader, CyteriaLibConfig.class);
				if (readConfig == null) {
					configFile.delete();
				}
				fileReader.close();
				fileReader = null;
			} catch (Exception e) {
				configFile.delete();
				e.printStackTrace();
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return readConfig;
	}


	/**
	 * Writes the config as JSON, overwriting any existing file. Failures are only logged, so a
	 * config that was not saved shows up later as a native setup error or a rebuild on the next
	 * run.
	 */
	private void saveCyteriaLibConfig(String jsonSavePath, CyteriaLibConfig config) {
		FileWriter w = null;
		try {
			try {
				w = new FileWriter(jsonSavePath);
				Gson g = new Gson();
				w.write(g.toJson(config));
				w.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Accepts a device whose factory level does not exceed the app's. For example, app 3 with
     * device 3 passes, and app 3 with device 4 fails.
     */
    private boolean isVersionSupported(int appFactoryLevel, int cyteriaFactoryLevel) {
        return appFactoryLevel >= cyteriaFactoryLevel;
    }


}
