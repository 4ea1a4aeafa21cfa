/*
 * Robolectric tests drive the Cyteria SDK singleton the way an app would: register a fake USB
 * device with the shadow UsbManager, call Cyteria.init, then scan, record or query versions.
 * Listener callbacks become short strings on a queue that each test polls with a timeout, so both
 * the order of connection events and their arrival are checked. Scan tests pass a callback from
 * collect that puts each result on its own queue. JUnit makes a new instance per test, so the
 * queues start empty each time, and tearDown cleans up the singleton after every test.
 */
package com.ixlanor.ai.sdk.cyteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanMode;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTargetResult;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The SDK as the app calls it, over the mock device that the build selects. */
@RunWith(RobolectricTestRunner.class)
public class CyteriaSdkTest {
    /**
     * Holds at most 20 events; the listener uses add, which throws IllegalStateException on a full
     * queue, so more than 20 unpolled events would fail inside the SDK's calling thread.
     */
    private final BlockingQueue<String> states = new ArrayBlockingQueue<>(20);
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each event is recorded as text, for example "connecting USB" or "failed 3" with the error
     * code; the two callbacks about USB while on Wi-Fi record nothing, so no test can observe
     * them.
     */
    private final CyteriaStateListener listener = new CyteriaStateListener() {
        @Override public void onCyteriaConnecting(SensorType sensorType) { states.add("connecting " + sensorType); }
        @Override public void onCyteriaConnected() { states.add("connected"); }
        @Override public void onCyteriaConnectionFailed(CyteriaConnectionError error) { states.add("failed " + error.getErrorCode()); }
        @Override public void onCyteriaDisconnected(SensorType sensorType) { states.add("disconnected " + sensorType); }
        @Override public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) { }
        @Override public void onCyteriaUsbRemovedWhileWifiConnected() { }
        @Override public void onCyteriaDestroyed() { states.add("destroyed"); }
    };

    /**
     * UsbDevice has no public constructor, so the hidden UsbDevice$Builder is built by reflection;
     * its sixteen arguments must match that constructor's signature on the Android level
     * Robolectric runs, or callConstructor fails.
     */
    public static UsbDevice usbDevice(int vendorId, int productId) {
        Object builder = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(CyteriaSdkTest.class.getClassLoader(), "android.hardware.usb.UsbDevice$Builder"),
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Cyteria"), ClassParameter.from(String.class, "Cyteria"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(String.class, "CY0001"), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        Class<?> readerType = ReflectionHelpers.loadClass(CyteriaSdkTest.class.getClassLoader(),
                "android.hardware.usb.IUsbSerialReader");
        // The serial reader is a dynamic proxy that answers getSerial with "CY0001" and returns
        // null for every other method.
        Object reader = Proxy.newProxyInstance(readerType.getClassLoader(), new Class<?>[] {readerType},
                (proxy, method, args) -> method.getName().equals("getSerial") ? "CY0001" : null);
        return ReflectionHelpers.callInstanceMethod(builder, "build", ClassParameter.from(readerType, reader));
    }

    @After
    public void tearDown() {
        // Tests that never call init, such as the version and scan-config ones, can leave
        // getInstance null, hence the check before cleanup.
        if (Cyteria.getInstance() != null) {
            Cyteria.getInstance().cleanup();
        }
    }

    private void connectUsb() throws InterruptedException {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Vendor 11420 and product 8224 is the pair the SDK connects to; the true argument grants
        // USB permission, so init can open the device without a permission prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(11420, 8224), true);
        Cyteria.init(app, listener, false);
        // poll returns null after 5 seconds, so a missing or reordered event fails the assertion
        // instead of hanging; "connecting" must arrive before "connected".
        assertEquals("connecting USB", states.poll(5, TimeUnit.SECONDS));
        assertEquals("connected", states.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void initWithAttachedUsbDeviceConnects() throws Exception {
        connectUsb();
        assertTrue(Cyteria.getInstance().getStatus().isConnected());
        Cyteria.getInstance().disconnectCyteria();
        assertEquals("disconnected USB", states.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void deviceOutsideTheFilterIsNotConnected() throws Exception {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(1234, 8224), true);
        Cyteria.init(app, listener, false);
        // Half a second with no state event is taken to mean no connection was attempted for
        // vendor 1234; an event arriving later would go unnoticed.
        assertNull(states.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(!Cyteria.getInstance().checkIfUsbDeviceSupported());
    }

    @Test
    public void pipeScanDeliversTargets() throws Exception {
        connectUsb();
        BlockingQueue<InwallImagingTargetResult> results = new ArrayBlockingQueue<>(100);
        Cyteria.getInstance().getCyteriaScanner().startPipeScan(collect(results), null);
        // collect uses offer, so results beyond the queue's 100 are dropped rather than throwing
        // on the scanner's thread.
        InwallImagingTargetResult result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        assertTrue(result.getTargets().size() > 0);
        Cyteria.getInstance().getCyteriaScanner().stopScan();
    }

    @Test
    public void rawImage2dScanDeliversImage() throws Exception {
        connectUsb();
        BlockingQueue<RawImageResult> results = new ArrayBlockingQueue<>(100);
        Cyteria.getInstance().getCyteriaScanner().startRawImage2dScan(collect(results), null);
        RawImageResult image = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(image);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        // The mock rewrites the same buffer while scanning: read it after the scan stops.
        Cyteria.getInstance().getCyteriaScanner().stopScan();
        // Four bytes per pixel: a 100 by 50 image needs a buffer of at least 20000 bytes.
        assertTrue(image.getData().capacity() >= 4 * image.getWidth() * image.getHeight());
    }

    @Test
    public void signalRecorderRecordsIntoFolder() throws Exception {
        connectUsb();
        BlockingQueue<String> ids = new ArrayBlockingQueue<>(4);
        String dir = app.getExternalFilesDir("recordings").getAbsolutePath();
        Cyteria.getInstance().getSignalRecorder().enableRecording(dir, true, false,
                new ISignalRecorderAPI.SignalRecordingCallback() {
                    @Override public void onSuccess(String recordingId) { ids.add(recordingId); }
                    @Override public void onError(int errorCode) { ids.add("error " + errorCode); }
                });
        // On success the callback's id equals the folder path passed in; an error arrives as
        // "error N" and fails this comparison.
        assertEquals(dir, ids.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void libraryVersionComesFromTheSelectedMock() {
        assertEquals("Mock_Lib_Version", Cyteria.getCyteriaLibVersionStr());
    }

    @Test
    public void scanConfigFactoryKnowsProductsOnly() {
        // Uses the same two numbers as the test device, with 8224 first; the unknown pair 1 and 2
        // yields null.
        ScanConfig config = ScanConfig.getDefaultScanConfig(WallTypes.CONCRETE, ScanMode.INWALL_TARGETS, 8224, 11420);
        assertNotNull(config);
        assertNull(ScanConfig.getDefaultScanConfig(WallTypes.CONCRETE, ScanMode.INWALL_TARGETS, 1, 2));
    }

    /**
     * Only onGotResults acts; start, stop and error callbacks are ignored, so a scan error shows
     * up only as a poll timing out to null.
     */
    private static <T> CyteriaScannerCallback<T> collect(BlockingQueue<T> results) {
        return new CyteriaScannerCallback<T>() {
            @Override public void onScanStopped(ICyteriaTask task) { }
            @Override public void onScanStarted(ICyteriaTask task) { }
            @Override public void onGotResults(T result) { results.offer(result); }
            @Override public void onError(CyteriaConnectionError error) { }
        };
    }
}
