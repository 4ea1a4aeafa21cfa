package com.ixlanor.ai.sdk.cyteria.wireless;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Holds at most one Wi-Fi lock. aquire does nothing while a lock is held, and release clears the
 * lock so the next aquire creates a new one.
 */
public class WifiLockWrapper {
    private WifiManager.WifiLock _lock;

    /**
     * Acquires a WifiLock
     *
     * Sets wifi lock mode as WIFI_MODE_FULL_LOW_LATENCY in android 29+
     * and as WIFI_MODE_FULL_HIGH_PERF for android versions below 29
     */
    public void aquire(Context context) {
        if (!isHeld()) {
            // Uses the application context rather than the caller's context to look up the
            // service.
            WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            _lock = manager.createWifiLock(
                    android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                            : WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    context.getPackageName() + ".wifilock");
            _lock.acquire();
        }
    }

    /**
     * Returns true if this WifiLock is considered held.
     * @return true if held otherwise false
     */
    public boolean isHeld() {
        return _lock != null && _lock.isHeld();
    }

    /**
     * Releases a wifilock
     */
    public void release() {
        if (_lock != null && _lock.isHeld()) {
            _lock.release();
        }
        // Cleared even when the lock was no longer held.
        _lock = null;
    }
}
