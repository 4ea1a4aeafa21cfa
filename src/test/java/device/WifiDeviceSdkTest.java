package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionContinuationCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.cyteria.ixlanor.ai.plumbing.ShadowSocketDescriptor.class)
public class WifiDeviceSdkTest {
    private final BlockingQueue<String> states = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private WifiDeviceStandIn device;
    private String provider;

    private final CyteriaStateListener listener = new CyteriaStateListener() {
        @Override public void onCyteriaConnecting(SensorType sensorType) { states.add("connecting " + sensorType); }
        @Override public void onCyteriaConnected() { states.add("connected"); }
        @Override public void onCyteriaConnectionFailed(CyteriaConnectionError error) { states.add("failed " + error.getErrorCode() + " " + error.getThrowable()); }
        @Override public void onCyteriaDisconnected(SensorType sensorType) { states.add("disconnected " + sensorType); }
        @Override public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) { }
        @Override public void onCyteriaUsbRemovedWhileWifiConnected() { }
        @Override public void onCyteriaDestroyed() { }
    };

    private final WirelessConnectionFlowCallback flow = new WirelessConnectionFlowCallback() {
        @Override public void onConnectingToWifi() { states.add("flow connectingToWifi"); }
        @Override public void onWifiConnected(CyteriaAPNetwork network) { states.add("flow wifiConnected"); }
        @Override public void onConnectingToWifiFailed(CyteriaConnectionError error) { states.add("flow wifiFailed"); }
        @Override public void onConnectingToCyteria() { states.add("flow connectingToCyteria"); }
        @Override public void onNewCyteriaFirmwareUpdateFound(WirelessConnectionContinuationCallback c) { states.add("flow update"); c.onContinue(); }
        @Override public void onUpdatingCyteriaFirmware() { states.add("flow updating"); }
    };

    @Before
    public void setUp() {
        provider = System.getProperty(Cyteria.MODULE_PROVIDER_SETTING);
        System.setProperty(Cyteria.MODULE_PROVIDER_SETTING, WifiDeviceModuleProvider.class.getName());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (Cyteria.getInstance() != null) Cyteria.getInstance().cleanup();
        if (device != null) device.stop();
        System.setProperty(Cyteria.MODULE_PROVIDER_SETTING, provider);
    }

    private void answerNetwork(int id) {
        for (Looper l : ShadowLooper.getAllLoopers()) if (l.getThread().getName().equals("CyteriaDevice")) while (!shadowOf(l).isIdle()) { try { Thread.sleep(10);} catch (InterruptedException e) {} }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cb.onAvailable(ShadowNetwork.newInstance(id));
        }
    }

    private void await(String state, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        StringBuilder seen = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String s = states.poll();
            if (s == null) { Thread.sleep(20); continue; }
            seen.append(s).append("; ");
            if (s.equals(state)) return;
        }
        throw new AssertionError("no " + state + ", saw: " + seen);
    }

    @Test
    public void currentFirmwarePairs() throws Exception {
        device = WifiDeviceStandIn.start("1.0.0");
        device.useForApp();
        Cyteria.init(app, listener, true);
        Cyteria.getInstance().connectCyteriaPro("Cyteria_123456789", flow);
        answerNetwork(100);
        await("connected", 10);
        Thread.sleep(1000);
        System.out.println("battery " + Cyteria.getInstance().getCyteriaDevice().getBatteryInfoProvider().getBatteryInfo());
        System.out.println("logs " + java.util.Arrays.toString(new File(app.getExternalFilesDir(null), "espLogs").list()));
    }

    @Test
    public void outdatedFirmwareUpdates() throws Exception {
        device = WifiDeviceStandIn.start("0.9.0");
        device.useForApp();
        Cyteria.init(app, listener, true);
        Cyteria.getInstance().connectCyteriaPro("Cyteria_123456789", flow);
        answerNetwork(100);
        await("flow update", 10);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !device.factory) { Thread.sleep(20); }
        System.out.println("reverted " + device.factory);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        answerNetwork(101);
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && device.factory) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("flashed " + device.version);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        answerNetwork(102);
        await("connected", 10);
        assertEquals("1.0.0", device.version);
    }

    @Test
    public void factoryDeviceFlashes() throws Exception {
        device = WifiDeviceStandIn.start("0.0.1");
        device.factory = true;
        device.useForApp();
        Cyteria.init(app, listener, true);
        Cyteria.getInstance().connectCyteriaPro("Cyteria_123456789", flow);
        answerNetwork(100);
        await("flow updating", 10);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && device.factory) { Thread.sleep(20); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        answerNetwork(101);
        await("connected", 10);
    }

    @Test
    public void unsupportedSerialFails() throws Exception {
        device = WifiDeviceStandIn.start("1.0.0");
        device.serial = "XX123";
        device.useForApp();
        Cyteria.init(app, listener, true);
        Cyteria.getInstance().connectCyteriaPro("Cyteria_123456789", flow);
        answerNetwork(100);
        await("failed -4 null", 10);
    }
}
