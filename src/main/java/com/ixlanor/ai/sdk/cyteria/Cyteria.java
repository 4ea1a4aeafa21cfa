/*
 * Acts as the SDK's single entry point, joining a module provider, USB handling and a wifi
 * connector and reporting their events to a CyteriaStateListener. init() builds or reuses the
 * static instance; the constructor picks the module provider from a system property, registers
 * with the USB receiver and looks for an attached device. USB connect runs initialize, an optional
 * firmware download and connect; wireless connect joins the device's access point first. A
 * wifi-connected flag kept in CyteriaUsb decides whether a USB removal runs cleanCyteria() and
 * reports a disconnect or only reports the removal. cleanup() disposes everything and clears the
 * instance.
 */
package com.ixlanor.ai.sdk.cyteria;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.ixlanor.ai.sdk.cyteria.events.ICyteriaEventHandler;
import com.ixlanor.ai.sdk.cyteria.injection.ModuleProvider;
import com.ixlanor.ai.sdk.cyteria.mock.MockModuleProvider;
import com.ixlanor.ai.sdk.cyteria.usb.UsbConnectionListener;
import com.ixlanor.ai.sdk.cyteria.usb.UsbDeviceListener;
import com.ixlanor.ai.sdk.cyteria.usb.UsbReciever;
import com.ixlanor.ai.sdk.cyteria.usb.CyteriaUsb;
import com.ixlanor.ai.sdk.cyteria.util.XmlUsbDeviceParser;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnectionCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnector;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiDisconnectionCallback;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as its own USB connection listener, USB receiver listener and wifi disconnection
 * callback, so events from CyteriaUsb, UsbReciever and WifiConnector all arrive at the override
 * methods near the end of the class.
 */
public class Cyteria implements UsbConnectionListener, UsbDeviceListener, WifiDisconnectionCallback {

    /**
     * Set by init() and nulled by cleanup(), or replaced when init() gets a different context;
     * getInstance() returns it, and CyteriaAPIWrapper.handleNativeTrace drops traces while it is
     * null.
     */
    static private Cyteria _instance = null;

    private static final String TAG = "Cyteria";

    /**
     * Setting that names the IModuleProvider class to build; by default the real ModuleProvider.
     * Where the native libraries are missing it names the SDK's mock.MockModuleProvider.
     */
    public static final String MODULE_PROVIDER_SETTING = "cyteria.moduleProvider";

    /**
     * Both are built once in the constructor with the provider's event handler and never
     * reassigned; cleanup() cleans them but leaves the fields set.
     */
    private final WifiConnector _wifiConnector;
    private final CyteriaUsb _usbLogic;

    /**
     * Used to post listener callbacks off the calling thread; cleanup() nulls it, after which the
     * posting paths either skip the report or make the call directly.
     */
    private ICyteriaContext _cyteriaContext;

    /**
     * Set to null by cleanup() or clearContext(); init() treats a null context as a mismatch and
     * builds a new instance.
     */
    private Context _context;
    private CyteriaStateListener _listener;
    /**
     * Supplies the device, scanner, configurator, API, logger, recorder and event handler; every
     * getter in this class delegates to it.
     */
    private IModuleProvider _moduleProvider;

    /**
     * Passed to device initialize on USB connect and to the wireless connect, so a change through
     * setShouldLogInRelease() affects later connections only.
     */
    private boolean _shouldLogInRelease;

    /**
     * Order matters: the module provider must exist before getEventHandler() is called for
     * CyteriaUsb and WifiConnector, and the receiver listener is registered before the first
     * device lookup, which reports back to this instance.
     */
    private Cyteria(Context context, CyteriaStateListener listener, boolean shouldLogInRelease) {
        _context = context;
        _listener = listener;

        //init cyteria context object
        CyteriaAndroidContext cyteriaAndroidContext = new CyteriaAndroidContext(_context);
        _cyteriaContext = cyteriaAndroidContext;
        //init module provider
        _moduleProvider = createModuleProvider(_context, cyteriaAndroidContext);

        //init USB
        _usbLogic = new CyteriaUsb(_context, getEventHandler());

        //init WifiConnector
        _wifiConnector = new WifiConnector(context, getEventHandler());

        //register for USB receiver events
        UsbReciever.setListener(this);

        // A device found here goes through onUsbDeviceConnected, which initializes and connects it
        // just as for a newly inserted device.
        _usbLogic.findConnectedUsbDevice(_context, this);

        //called when sdk is inited, notify EventManager
        _moduleProvider.getEventHandler().onCyteriaSDKInit();

        _shouldLogInRelease = shouldLogInRelease;
    }

    /**
     * Reads the class name from the system property, defaulting to ModuleProvider, and builds it
     * by reflection through a public (Context, ICyteriaContext) constructor. A missing class, a
     * missing constructor or a constructor that throws becomes an IllegalStateException naming the
     * class, which fails construction of Cyteria; a class that is not an IModuleProvider fails the
     * cast with ClassCastException instead.
     */
    private static IModuleProvider createModuleProvider(Context context, ICyteriaContext cyteriaContext) {
        String name = System.getProperty(MODULE_PROVIDER_SETTING, ModuleProvider.class.getName());
        try {
            return (IModuleProvider) Class.forName(name)
                    .getConstructor(Context.class, ICyteriaContext.class).newInstance(context, cyteriaContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build module provider " + name, e);
        }
    }

    /**
     * Cleans the configurator, cancels calibration and stops scanning, then disconnects the device
     * with runOnFinish. runOnFinish is handed only to disconnect, so with no device it is never
     * called.
     */
    private void cleanCyteria(CyteriaDeviceTaskCallback runOnFinish) {
        Log.i(TAG, "clean cyteria");

        if (getCyteriaConfigurator() != null) {
            getCyteriaConfigurator().cleanup();
        }

        if (getCyteriaScanner() != null) {
            getCyteriaScanner().cancelCalibration();
            getCyteriaScanner().stopScan();
        }

        if (getCyteriaDevice() != null) {
            getCyteriaDevice().disconnect(runOnFinish);
        }
    }

    /**
     * With no wifi device flagged, tears down the device, closes the USB connection once the
     * disconnect succeeds and reports a USB disconnect; a failed disconnect leaves the connection
     * open and reports nothing. With the flag set, the device is left alone and the listener is
     * only told the USB was removed.
     */
    private void disconnectUSBDevice() {
        if (!_usbLogic.getIsWifiDeviceConnected()) {
            cleanCyteria(new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                    _usbLogic.closeConnection();

                    //make sure cyteria context is initialized
                    if ((_listener != null) && (_cyteriaContext != null)) {
                        // The disconnect is reported through the cyteria context rather than on
                        // the callback's thread.
                        _cyteriaContext.post(new Runnable() {
                            @Override
                            public void run() {
                                _listener.onCyteriaDisconnected(SensorType.USB);
                            }
                        }
                        );
                    }
                }

                @Override
                public void onFailed(CyteriaConnectionError error) {
                }
            });
        } else {
            _listener.onCyteriaUsbRemovedWhileWifiConnected();
        }
    }

    /**
     * Null before init() and after cleanup().
     */
    public static Cyteria getInstance() {
        return _instance;
    }

    public static String getCyteriaAndroidSdkVersionStr() {
        return "1393.feature/issue_381.#b8e1f162";
    }

    public static String getCyteriaLibVersionStr() {
        // With the mock module provider (or one built on it) set there is no native library: the
        // mock tells its version.
        String version = isMockProviderSet() ? MockModuleProvider.getBuildVersion() : CyteriaAPIWrapper.getBuildVersion();
        // A null version from either source becomes the empty string, so trim() cannot throw.
        version = version != null ? version : "";

        return version.trim();
    }

    /**
     * True when the configured class is MockModuleProvider or a subclass of it; a class name that
     * cannot be loaded counts as not mock.
     */
    private static boolean isMockProviderSet() {
        try {
            return MockModuleProvider.class.isAssignableFrom(
                    Class.forName(System.getProperty(MODULE_PROVIDER_SETTING, ModuleProvider.class.getName())));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Unlike getCyteriaLibVersionStr(), this always goes to the native library, even when the mock
     * provider is set.
     */
    public static String getCyteriaVersion() {
        return CyteriaAPIWrapper.getVersion();
    }

    /**
     * Called again with an equal context, keeps the existing instance and only swaps the listener;
     * a different or cleared context cleans up the old instance and builds a new one.
     * shouldLogInRelease is used only when a new instance is built.
     */
    public static void init(Context context, CyteriaStateListener listener, boolean shouldLogInRelease) {
        if (_instance != null) {
            if (_instance.getClass().isAssignableFrom(Cyteria.class)) {
                //check if this is the same context
                if ((_instance._context == null) || (!_instance._context.equals(context))) {
                    _instance.cleanup();
                    _instance = null;
                }
            }
        }
        if (_instance == null) {
            _instance = new Cyteria(context, listener, shouldLogInRelease);
        }

        // Runs on reuse too, so the latest caller's listener receives all further events.
        _instance.setListener(listener);
    }

    /**
     * Looks the device's vendor id up in the no_flash_devices XML resource and returns true only
     * if that vendor's product-id set holds the device's product id. For example, a vendor mapped
     * to {0x10, 0x20} matches a device with product id 0x20 but not 0x30, and an unmapped vendor
     * gives a null set and false. The resource is parsed again on every call; a parse or read
     * failure is printed and treated as not listed.
     */
    private boolean isNoFlashSupported(final UsbDevice usbDevice) {
        try {
            XmlUsbDeviceParser deviceParser = new XmlUsbDeviceParser();
            // The parser's map is read untyped, with its values taken to be integer sets keyed by
            // vendor id.
            Set<Integer> pidSet = (Set<Integer>) deviceParser
                    .parseVidPidMap(_context.getResources().getXml(R.xml.no_flash_devices))
                    .get(usbDevice.getVendorId());
            if ((pidSet != null) && (pidSet.contains(usbDevice.getProductId()))) {
                return true;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Static accessors used from the callbacks below; each dereferences its argument, so a null
     * Cyteria throws NullPointerException.
     */
    public static Context getContext(Cyteria cyteria) {
        return cyteria._context;
    }

    public static ICyteriaContext getCyteriaContext(Cyteria cyteria) {
        return cyteria._cyteriaContext;
    }

    public static CyteriaStateListener getListener(Cyteria cyteria) {
        return cyteria._listener;
    }

    public static WifiConnector getWifiConnector(Cyteria cyteria) {
        return cyteria._wifiConnector;
    }

    public static CyteriaUsb getUsbLogic(Cyteria cyteria) {
        return cyteria._usbLogic;
    }

    public static boolean getShouldLogInRelease(Cyteria cyteria) {
        return cyteria._shouldLogInRelease;
    }

    /**
     * After this, init() treats the instance as stale, and a later reconnect() passes a null
     * context to the USB lookup.
     */
    public static void clearContext(Cyteria cyteria) {
        cyteria._context = null;
    }

    public static void cleanCyteriaDevice(Cyteria cyteria, CyteriaDeviceTaskCallback runOnFinish) {
        cyteria.cleanCyteria(runOnFinish);
    }

    public static boolean isNoFlashSupportedFor(Cyteria cyteria, UsbDevice usbDevice) {
        return cyteria.isNoFlashSupported(usbDevice);
    }

    /**
     * Inverts CyteriaUsb's not-connected-or-not-supported check against the current context.
     */
    public boolean checkIfUsbDeviceSupported() {
        if (_usbLogic != null) {
            return !_usbLogic.isUsbNotConnectedOrNotSupported(_context);
        }

        return false;
    }

    /**
     * Reports SDK cleanup, asks the module provider to disconnect, detaches from the USB receiver,
     * drops the context, cleans USB, then disposes the cyteria context and clears the static
     * instance. onCyteriaDestroyed() and the wifi connector cleanup run only when the provider
     * reports success and a listener is set.
     */
    public void cleanup() {

        // Reported before any teardown, while the provider and its event handler are still in
        // place.
        getEventHandler().onCyteriaSDKCleanup();

        // First, disconnect the device and call onCyteriaDestroyed()
        _moduleProvider.cleanup(new CyteriaDeviceTaskCallback() {
            @Override
            public void onSuccess() {
                if (_listener != null) {
                    _wifiConnector.cleanup();
                    _listener.onCyteriaDestroyed();
                }
            }

            @Override
            public void onFailed(CyteriaConnectionError error) {
            }
        });

        // Next, cleanup the other dependency such as CyteriaContext and CyteriaUsb
        if (_cyteriaContext != null) {
            // Receiver detach, context clearing and USB cleanup run through the cyteria context;
            // without one they run at once on this thread.
            _cyteriaContext.post(new Runnable() {
                @Override
                public void run() {
                    // Detaching comes first, so receiver events stop reaching this instance before
                    // its context is cleared.
                    UsbReciever.setListener(null);
                    clearContext(Cyteria.this);

                    if (getUsbLogic(Cyteria.this) != null) {
                        getUsbLogic(Cyteria.this).cleanup();
                    }
                }
            });
        } else {
            UsbReciever.setListener(null);
            _context = null;

            //cleanup usb receiver
            _usbLogic.cleanup();
        }

        //cleanup cyteria context object
        if (_cyteriaContext != null) {
            // The field is nulled right after the runnable above is queued, so later posting paths
            // in this instance skip the post or call directly.
            _cyteriaContext.cleanup();
            _cyteriaContext = null;
        }

        //clear instance
        if (_instance != null) {
            // From here getInstance() returns null and native traces are dropped.
            _instance = null;
        }
    }

    /**
     * Joins the device's access point by SSID, then connects the device over that network. A join
     * failure goes only to the flow callback and the event handler; a device connect failure
     * detaches the disconnect listener, leaves wifi, cleans the device and reports to the state
     * listener.
     */
    public void connectCyteriaPro(final String ssid, final WirelessConnectionFlowCallback callback) {
        // Flagged before the flow starts, so a USB removal during the flow goes to
        // onCyteriaUsbRemovedWhileWifiConnected instead of a USB teardown.
        _usbLogic.setIsWifiDeviceConnected(true);

        final String password = "<WIFI_PASSWORD>";
        final int algo = 0;

        Log.i(TAG, "connectCyteriaPro - start flow");

        // Without this, leaving the current network during the flow would arrive as
        // onNetworkDisconnected and run disconnectCyteriaPro().
        _wifiConnector.removeDisconnectDetectionListener();

        // An existing connection is cleaned first, but the join below does not wait for that
        // cleanup, since its callback is empty.
        if (getCyteriaDevice().getStatus().isConnected()) {
            Log.i(TAG, "cyteria is in status connected, cleanup");
            cleanCyteria(new CyteriaDeviceTaskCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed(CyteriaConnectionError error) {
                }
            });
        }

        _wifiConnector.connectToWifi(ssid, null, password, algo, new WifiConnectionCallback() {
            @Override
            public void onFailure(@NotNull CyteriaConnectionError error) {
                Log.i(TAG, "wifiConnector onFailed");

                Throwable throwable = error.getThrowable();
                // A throwable without a localized message is reported as "Connection failure".
                String message = throwable.getLocalizedMessage();
                if (message == null) {
                    message = "Connection failure";
                }
                getEventHandler().onConnectWiFiFailure(ssid, message);
                callback.onConnectingToWifiFailed(error);
            }

            @Override
            public void onSuccess(@NotNull CyteriaAPNetwork cyteriaAPNetwork) {
                getEventHandler().onConnectWiFiSuccessful(ssid);
                callback.onWifiConnected(cyteriaAPNetwork);
                getListener(Cyteria.this).onCyteriaConnecting(SensorType.WIRELESS);
                // Set before the device connect, so losing the access point during it runs
                // onNetworkDisconnected(); onConnectToDevice sets it again.
                getWifiConnector(Cyteria.this).setDisconnectDetectionListener(Cyteria.this);

                // connectCyteriaWireless gets the caller's flow callback as well as the task
                // callback below for device results.
                getCyteriaDevice().connectCyteriaWireless(getContext(Cyteria.this), cyteriaAPNetwork,
                        callback, new CyteriaWirelessDeviceTaskCallback() {

                    @Override
                    public void onConnectToDevice() {
                        getWifiConnector(Cyteria.this).setDisconnectDetectionListener(Cyteria.this);
                    }

                    @Override
                    public void onSuccess() {
                        // Set again on success; disconnectCyteriaPro() is what clears it.
                        getUsbLogic(Cyteria.this).setIsWifiDeviceConnected(true);
                        getListener(Cyteria.this).onCyteriaConnected();
                    }

                    @Override
                    public void onFailed(final CyteriaConnectionError error) {
                        Log.i(TAG, "connectWireless onFailed");

                        // Extended native error 13 is also sent as an SDK socket timeout event
                        // before the common failure handling.
                        if (error.getNativeExtendedError() == 13) {
                            getEventHandler().onSDKSocketTimeout();
                        }

                        // Detached before leaving the network, so this disconnect does not
                        // re-enter disconnectCyteriaPro() through onNetworkDisconnected().
                        getWifiConnector(Cyteria.this).removeDisconnectDetectionListener();
                        getWifiConnector(Cyteria.this).disconnect();

                        // The device cleanup result is ignored; the failure below is reported
                        // whatever it is.
                        cleanCyteriaDevice(Cyteria.this, new CyteriaDeviceTaskCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailed(CyteriaConnectionError error) {
                            }
                        });

                        // make sure cyteria context is initialized
                        if (getCyteriaContext(Cyteria.this) != null) {
                            // The failure is delivered through the cyteria context when one
                            // exists, otherwise directly on the current thread.
                            getCyteriaContext(Cyteria.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getListener(Cyteria.this) != null) {
                                        getListener(Cyteria.this).onCyteriaConnectionFailed(error);
                                    }
                                }
                            });
                        } else {
                            if (getListener(Cyteria.this) != null) {
                                getListener(Cyteria.this).onCyteriaConnectionFailed(error);
                            }
                        }
                    }

                    @Override
                    public void onManuallyDisconnectingFromWifi() {
                        // Lets the device flow leave wifi without it being handled as a lost
                        // connection.
                        getWifiConnector(Cyteria.this).removeDisconnectDetectionListener();
                    }
                }, getWifiConnector(Cyteria.this), getShouldLogInRelease(Cyteria.this));
            }
        });
    }

    /**
     * Picks the teardown from the connected device's sensor type: WIRELESS goes to
     * disconnectCyteriaPro(null) and any other type to the USB path; with no device or no
     * descriptor only an error is logged.
     */
    public void disconnectCyteria() {
        DeviceDescriptor deviceDescriptor = null;
        if (getCyteriaDevice() != null) {
            deviceDescriptor = getCyteriaDevice().getDeviceDescriptor();
        }

        if (deviceDescriptor != null) {
            if (deviceDescriptor.getSensorType() == SensorType.WIRELESS) {
                disconnectCyteriaPro(null);
            } else {
                disconnectUSBDevice();
            }
        } else {
            Log.e(TAG, "tried to disconnect cyteria but device descriptor is null");
        }
    }

    /**
     * The flag is cleared first so a later USB removal is handled as a normal USB disconnect.
     * Without a listener or cyteria context, the wifi connector is not cleaned up and
     * completionCallback never runs.
     */
    public void disconnectCyteriaPro(final CompletionCallback completionCallback) {
        //mark the wifi device as no longer connected
        _usbLogic.setIsWifiDeviceConnected(false);

        //disable disconnection listener
        if (_wifiConnector != null) {
            _wifiConnector.removeDisconnectDetectionListener();
        }

        // cleanCyteria is not waited on, so the listener is told of the disconnect even if the
        // device disconnect fails.
        cleanCyteria(new CyteriaDeviceTaskCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(CyteriaConnectionError error) {

            }
        });

        if (_listener != null) {
            // make sure cyteria context is initialized
            if (_cyteriaContext != null) {
                _cyteriaContext.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener(Cyteria.this).onCyteriaDisconnected(SensorType.WIRELESS);
                        if (getWifiConnector(Cyteria.this) != null) {
                            //cleanup wifi connector
                            getWifiConnector(Cyteria.this).cleanup();
                        }
                        if (completionCallback != null) {
                            completionCallback.onComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Each getter from here delegates to the module provider, so when a mock provider is
     * configured its parts are returned.
     */
    public ICyteriaEventHandler getEventHandler() {
        return _moduleProvider.getEventHandler();
    }

    public ILogger getLogger() {
        return _moduleProvider.getLogger();
    }

    public ISignalRecorderAPI getSignalRecorder() {
        return _moduleProvider.getSignalRecorder();
    }

    /**
     * Status comes from the provider's device object.
     */
    public AppStatus getStatus() {
        return _moduleProvider.getCyteriaDevice().getStatus();
    }

    public ICyteriaAPI getCyteriaAPI() {
        return _moduleProvider.getCyteriaAPI();
    }

    public ICyteriaConfigurator getCyteriaConfigurator() {
        return _moduleProvider.getCyteriaConfigurator();
    }

    public ICyteriaDevice getCyteriaDevice() {
        return _moduleProvider.getCyteriaDevice();
    }

    public ICyteriaScanner getCyteriaScanner() {
        return _moduleProvider.getCyteriaScanner();
    }

    /**
     * WifiConnector calls this only while this instance is set as its disconnect listener; the OS
     * event is recorded and handled as a full wireless disconnect.
     */
    @Override
    public void onNetworkDisconnected() {
        //notify event
        getEventHandler().onWiFiDisconnectedOSEvent();

        disconnectCyteriaPro(null);
    }

    @Override
    public void onUsbConnectionError(final UsbDevice device, Throwable error, int code) {
        if (_listener != null) {
            _listener.onCyteriaConnectionFailed(new CyteriaConnectionError(
                    new DeviceDescriptor(device),
                    code,
                    -1,
                    -1,
                    null,
                    error));
        }
    }

    /**
     * Initializes the device layer, then connects directly or, for devices in the no-flash list,
     * downloads firmware and reconnects. An initialize failure goes to the listener and is also
     * sent as a database-extraction error event with its code.
     */
    @Override
    public void onUsbDeviceConnected(final UsbDeviceConnection usbDeviceConnection, final UsbDevice usbDevice) {
        getCyteriaDevice().initialize(_context, new CyteriaDeviceTaskCallback() {
            @Override
            public void onSuccess() {
                //devices listed as no-flash get a firmware download before connecting
                if (isNoFlashSupportedFor(Cyteria.this, usbDevice)) {
                    _listener.onCyteriaConnecting(SensorType.USB);
                    getCyteriaDevice().fwDownload(_context, usbDeviceConnection, usbDevice, new CyteriaDeviceTaskCallback() {
                        @Override
                        public void onSuccess() {
                            // The connection used for the download is closed and the device looked
                            // up again; results come to the nested listener rather than this
                            // instance, so a found device is connected directly without another
                            // initialize or download.
                            getUsbLogic(Cyteria.this).closeConnection();
                            getUsbLogic(Cyteria.this).findConnectedUsbDevice(_context, new UsbConnectionListener() {
                                @Override
                                public void onUsbDeviceConnected(UsbDeviceConnection deviceConnection, UsbDevice device) {
                                    getCyteriaDevice().connect(_context, deviceConnection, device, new CyteriaDeviceTaskCallback() {
                                        @Override
                                        public void onSuccess() {
                                            _listener.onCyteriaConnected();
                                        }

                                        @Override
                                        public void onFailed(CyteriaConnectionError error) {
                                            _listener.onCyteriaConnectionFailed(error);
                                        }
                                    });
                                }

                                // Errors and permission denial during that lookup go to this
                                // instance's own handlers.
                                @Override
                                public void onUsbConnectionError(UsbDevice device, Throwable e, int error) {
                                    Cyteria.this.onUsbConnectionError(device, e, error);
                                }

                                @Override
                                public void onUsbDevicePermissionDenied(UsbDevice device) {
                                    Cyteria.this.onUsbDevicePermissionDenied(device);
                                }

                                @Override
                                public void onUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {
                                    _listener.onCyteriaUsbInsertedWhileWifiConnected(usbDevice);
                                }
                            });
                        }

                        @Override
                        public void onFailed(CyteriaConnectionError error) {
                            _listener.onCyteriaConnectionFailed(error);
                        }
                    });
                } else {
                    _listener.onCyteriaConnecting(SensorType.USB);
                    getCyteriaDevice().connect(_context, usbDeviceConnection, usbDevice, new CyteriaDeviceTaskCallback() {

                        @Override
                        public void onSuccess() {
                            _listener.onCyteriaConnected();
                        }

                        @Override
                        public void onFailed(CyteriaConnectionError error)
                        {
                            _listener.onCyteriaConnectionFailed(error);
                        }
                    });
                }
            }

            @Override
            public void onFailed(CyteriaConnectionError error) {
                _listener.onCyteriaConnectionFailed(error);
                getEventHandler().onDBExtractionError(error.getErrorCode());
            }
        }, _shouldLogInRelease);
    }

    /**
     * Reports the insertion, then searches for the device with this instance as listener, as at
     * startup.
     */
    @Override
    public void onUsbDeviceInserted(UsbDevice device) {
        ICyteriaEventHandler eventHandler = getEventHandler();
        if (eventHandler != null) {
            eventHandler.onUsbDeviceInserted(new DeviceDescriptor(device));
        }
        _usbLogic.findConnectedUsbDevice(_context, this);
    }

    @Override
    public void onUsbDevicePermissionDenied(UsbDevice device) {
        if (_listener != null) {
            // Permission denial is reported with code -2 and a fixed message.
            _listener.onCyteriaConnectionFailed(new CyteriaConnectionError(
                    new DeviceDescriptor(device),
                    -2,
                    -1,
                    -1,
                    null,
                    new Exception("USB Permissions denied!")));
        }
    }

    @Override
    public void onUsbDeviceRemoved(UsbDevice device) {
        ICyteriaEventHandler eventHandler = getEventHandler();
        if (eventHandler != null) {
            eventHandler.onUsbDeviceDisconnected(new DeviceDescriptor(device));
        }
        // The wifi-connected flag decides whether this tears the device down or only reports the
        // removal.
        disconnectUSBDevice();
    }

    @Override
    public void onUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {
        _listener.onCyteriaUsbInsertedWhileWifiConnected(usbDevice);
    }

    /**
     * Runs the same lookup as startup and insertion with the current context, which is null after
     * cleanup().
     */
    public void reconnect() {
        _usbLogic.findConnectedUsbDevice(_context, this);
    }

    /**
     * init() calls this on every call, so the last caller's listener wins.
     */
    public void setListener(CyteriaStateListener listener) {
        _listener = listener;
    }

    public void setShouldLogInRelease(boolean shouldLogInRelease) {
        _shouldLogInRelease = shouldLogInRelease;
    }

}
