/*
 * Publishes whether Wi-Fi is enabled through the stateObserver LiveData. A broadcast receiver
 * stays registered only while that LiveData has active observers. onActive calls
 * setMonitoring(true), which registers a receiver for Wi-Fi state changes, and for location
 * provider changes on API 28 and higher. Each broadcast then posts the current value of
 * isWifiEnabled(). onInactive unregisters the receiver and posts null.
 */
package app.wifisetup.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;

/**
 * Wi-Fi State Monitor
 */
public final class WifiStateMonitor {

    /**
     * Wi-Fi State Broadcast Receiver
     */
    @SuppressWarnings("Convert2Diamond")
    public final class WifiStateReceiver extends BroadcastReceiver {

        /* (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // A broadcast that carries no action is ignored.
            if (intent.getAction() == null) {
                return;
            }
            // The state is read from WifiManager instead of from the intent, so both registered
            // actions post the same kind of value.
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // postValue hands the value on to the main thread, where observers receive it.
                WifiStateMonitor.this.stateObserver.postValue(wifiManager.isWifiEnabled());
            }
        }
    }

    public final Context context;
    /**
     * Non-null only while registered; setMonitoring uses it as the registration flag.
     */
    public WifiStateReceiver receiver;
    /**
     * This observer's overrides drive registration: onActive() starts monitoring and onInactive() stops it.
     */
    public final MutableLiveData<Boolean> stateObserver = new MutableLiveData<Boolean>() {

        /* (non-Javadoc)
         * @see androidx.lifecycle.LiveData#onActive()
         */
        @Override
        public final void onActive() {
            WifiStateMonitor.this.setMonitoring(true);
        }

        /* (non-Javadoc)
         * @see androidx.lifecycle.LiveData#onInactive()
         */
        @Override
        public final void onInactive() {
            WifiStateMonitor.this.setMonitoring(false);
        }
    };

    /**
     * Constructor
     */
    public WifiStateMonitor(final Context context) {
        this.context = context;
    }

    public final void setMonitoring(final boolean status) {
        if (status) {
            // A repeated activation finds a receiver already present and does not register a
            // second one.
            if (this.receiver != null) {
                return;
            }
            final IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and higher, location provider changes also cause the Wi-Fi state to be
                // posted again.
                intentFilter.addAction("android.location.PROVIDERS_CHANGED");
            }
            this.receiver = new WifiStateReceiver();
            this.context.registerReceiver(this.receiver, intentFilter);
        } else if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
            // Posting null clears the held value, so a later observer sees null rather than an old
            // Wi-Fi state until the next broadcast arrives.
            this.stateObserver.postValue(null);
        }
    }
}
