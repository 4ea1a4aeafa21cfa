/*
 * Stand-in for the Cyteria wireless scanner (its access point answers at 192.168.250.1), which
 * can't be had here. It listens on 127.0.0.1 for the SDK's TCP commands, each a 5-byte header
 * (length, command byte): GetId (0x40) and GetBattery (0x21) get its "key,value" lines ending in
 * NUL; RevertToFactory (0x42) puts it back on its factory firmware and answers 1; an OTA stream
 * ('A', its length little-endian as the SDK writes it, then the image) becomes its firmware: the
 * image's text is its new version, and it answers the number of bytes it stored. Other
 * connections (the native layer's data socket) are held open until closed. While running it sends
 * its log lines and battery readings over UDP to the app's log port. useForApp() points the SDK's
 * device settings (cyteria.deviceAddress, cyteria.devicePort, cyteria.deviceLogPort) at it.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WifiDeviceStandIn {
    private static final byte GET_ID = 0x40;
    private static final byte GET_BATTERY = 0x21;
    private static final byte REVERT_TO_FACTORY = 0x42;
    private static final byte OTA = 'A';

    /** What the device is: the fields its GetId answer carries. */
    public volatile String serial = "CY000000001";
    public volatile String version;
    public volatile boolean factory;
    public volatile int factoryLevel = 1;
    public volatile boolean mainClient = true;
    /** Null leaves the optional "Wifi Channel" line out of the GetId reply. */
    public volatile String wifiChannel = "6";
    public final String macAddress = "24:0a:c4:00:00:01";
    public final int productId = 4130;
    public final int vendorId = 11420;
    /** Its battery: charge state and voltage. */
    public volatile String batteryState = "discharging";
    public volatile double batteryVoltage = 3.95;
    /** The firmware version its factory image carries. */
    public final String factoryVersion = "0.0.1";
    /** The last firmware image streamed to it. */
    public volatile byte[] image;

    private final ServerSocket server;
    private final DatagramSocket logSocket;
    private final int logPort;
    private final ExecutorService connections = Executors.newCachedThreadPool();
    private final ScheduledExecutorService logs = Executors.newSingleThreadScheduledExecutor();
    private final long startTime = System.currentTimeMillis();
    private int logLine;

    private WifiDeviceStandIn(String version) throws IOException {
        this.version = version;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        logSocket = new DatagramSocket();
        // A free port for the app to listen on for the device's log lines.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            logPort = probe.getLocalPort();
        }
        connections.execute(this::accept);
        logs.scheduleWithFixedDelay(this::sendLog, 0, 200, TimeUnit.MILLISECONDS);
    }

    /** A device running the given firmware version. */
    public static WifiDeviceStandIn start(String version) {
        try {
            return new WifiDeviceStandIn(version);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the SDK's device address and ports at this device. */
    public void useForApp() {
        System.setProperty("cyteria.deviceAddress", server.getInetAddress().getHostAddress());
        System.setProperty("cyteria.devicePort", String.valueOf(server.getLocalPort()));
        System.setProperty("cyteria.deviceLogPort", String.valueOf(logPort));
    }

    public void stop() {
        logs.shutdownNow();
        connections.shutdownNow();
        logSocket.close();
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[5];
            in.readFully(header);
            switch (header[4]) {
                case GET_ID:
                    out.write(text(idLines()));
                    break;
                case GET_BATTERY:
                    out.write(text(batteryLines()));
                    break;
                case REVERT_TO_FACTORY:
                    factory = true;
                    version = factoryVersion;
                    out.write(number(1));
                    break;
                case OTA:
                    int length = ByteBuffer.wrap(header, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() - header.length;
                    byte[] received = new byte[length];
                    in.readFully(received);
                    image = received;
                    version = new String(received, StandardCharsets.UTF_8).trim();
                    factory = false;
                    out.write(number(received.length));
                    break;
                default:
                    // The native layer's data connection: held until the app closes it.
                    while (in.read() != -1) {
                    }
            }
            out.flush();
        } catch (IOException ignored) {
            // The app closed the connection.
        }
    }

    private String idLines() {
        return "Valid,True\n"
                + "Main Client," + (mainClient ? "1" : "0") + "\n"
                + "Factory," + (factory ? "True" : "False") + "\n"
                + "cyteria_serial," + serial + "\n"
                + "FW Version," + version + "\n"
                + "Model,Cyteria DIY\n"
                + "Factory Level," + factoryLevel + "\n"
                + "PID," + productId + "\n"
                + "VID," + vendorId + "\n"
                + "MAC Address," + macAddress + "\n"
                + (wifiChannel != null ? "Wifi Channel," + wifiChannel + "\n" : "")
                + "Board,1";
    }

    private String batteryLines() {
        return "Battery present,true\n"
                + "Battery state," + batteryState + "\n"
                + "Battery voltage," + String.format(Locale.US, "%.2f", batteryVoltage);
    }

    private static byte[] text(String lines) {
        byte[] bytes = lines.getBytes(StandardCharsets.UTF_8);
        byte[] terminated = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, terminated, 0, bytes.length);
        return terminated;
    }

    private static byte[] number(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** One log line, in the form the device's logger writes ("I (ticks) tag: message"), or a battery reading. */
    private void sendLog() {
        long ticks = System.currentTimeMillis() - startTime;
        String line = (logLine++ % 2 == 0)
                ? "I (" + ticks + ") main: firmware " + version + " running\n"
                : "Battery:Battery voltage," + String.format(Locale.US, "%.2f", batteryVoltage) + "\n";
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        try {
            logSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), logPort));
        } catch (IOException ignored) {
            // Nobody listens yet.
        }
    }
}
