package app.carrier;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * Two roles under one name. Built from a Context it tells about the phone's network: connection,
 * carrier, SIM and where the connection comes from. Built from values it is a plain pair: first
 * and second (for example a supported-modes config and the serial number it was loaded for, or a
 * tooltip name and its start time).
 */
public final class CarrierInfo {
    public final Context context;
    /**
     * The ConnectivityManager; null in the pair role.
     */
    public final Object connectivityService;
    public final Object first;
    public final Object second;

    public CarrierInfo(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.first = null;
        this.second = null;
    }

    public CarrierInfo(Object first) {
        this(0, first, null);
    }

    public CarrierInfo(int kind, Object first, Object second) {
        this.context = null;
        this.connectivityService = null;
        this.first = first;
        this.second = second;
    }

    /**
     * True when the phone has an active network connection.
     */
    public boolean isConnected() {
        return getCapabilities() != null;
    }

    public String getCarrierName() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        return name == null || name.isEmpty() ? "Unavailable" : name;
    }

    public boolean isSimPresent() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Where the active connection comes from.
     */
    public NetworkSource getNetworkSource() {
        NetworkCapabilities capabilities = getCapabilities();
        if (capabilities == null) {
            return NetworkSource.NONE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkSource.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkSource.CELLULAR;
        }
        return NetworkSource.OTHER;
    }

    /**
     * Purchases go through the Play Store, so they are available only where it is installed.
     */
    public boolean isPurchaseAvailable() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private NetworkCapabilities getCapabilities() {
        ConnectivityManager manager = (ConnectivityManager) connectivityService;
        Network network = manager == null ? null : manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }

    public enum NetworkSource {
        WIFI("wifi"), CELLULAR("cellular"), OTHER("other"), NONE("none");

        public final String title;

        NetworkSource(String title) {
            this.title = title;
        }
    }
}
