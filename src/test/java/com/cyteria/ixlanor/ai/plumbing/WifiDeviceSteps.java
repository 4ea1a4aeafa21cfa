package com.cyteria.ixlanor.ai.plumbing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.ixlanor.ai.sdk.cyteria.Cyteria;

import java.util.ArrayList;
import java.util.List;

import device.WifiDeviceModuleProvider;
import device.WifiDeviceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

/**
 * A Cyteria on Wi-Fi (the device stand-in) and the phone's part in reaching it: the SDK's real
 * wireless code is selected, the phone's storage is mounted, and each request the SDK makes to join
 * the device's network is answered with a network. Tests using it run with
 * {@code @Config(shadows = ShadowSocketDescriptor.class)} and call {@link #close()} at the end.
 */
public final class WifiDeviceSteps implements AutoCloseable {
    public final WifiDeviceStandIn device;
    private final String provider = System.getProperty(Cyteria.MODULE_PROVIDER_SETTING);
    private final List<ConnectivityManager.NetworkCallback> answered = new ArrayList<>();
    private int networks = 100;

    public WifiDeviceSteps(String firmwareVersion) {
        System.setProperty(Cyteria.MODULE_PROVIDER_SETTING, WifiDeviceModuleProvider.class.getName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device = WifiDeviceStandIn.start(firmwareVersion);
        device.useForApp();
    }

    /**
     * The phone joins the device's network for each request not answered yet, once the SDK's own
     * thread has done what it was given. Returns how many times it joined so far.
     */
    public int joinNetwork() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CyteriaDevice") && looper.getThread().isAlive()) {
                // Up to five seconds: on a busy machine its teardown of a lost connection takes a while.
                for (int i = 0; i < 500 && !shadowOf(looper).isIdle(); i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            if (!answered.contains(callback)) {
                answered.add(callback);
                callback.onAvailable(ShadowNetwork.newInstance(networks++));
            }
        }
        return answered.size();
    }

    @Override
    public void close() {
        if (Cyteria.getInstance() != null) {
            Cyteria.getInstance().cleanup();
        }
        device.stop();
        System.setProperty(Cyteria.MODULE_PROVIDER_SETTING, provider);
    }
}
