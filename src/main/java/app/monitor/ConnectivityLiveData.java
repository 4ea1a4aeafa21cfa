/*
 * Publishes whether the device is connected, but only while observed: becoming active creates a
 * ConnectivityCallback, stores it on the shared monitor and registers it for the default network,
 * and becoming inactive unregisters and clears it.
 */
package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.lifecycle.MutableLiveData;

/**
 * The connected flag of a ConnectivityMonitor: while observed, a ConnectivityCallback on the
 * default network keeps it current.
 */
public final class ConnectivityLiveData extends MutableLiveData<Boolean> {
    public final ConnectivityMonitor monitor;
    public final Context context;

    public ConnectivityLiveData(ConnectivityMonitor monitor, Context context) {
        this.monitor = monitor;
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onActive() {
        super.onActive();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        monitor.callback = new ConnectivityCallback(monitor);
        manager.registerDefaultNetworkCallback(monitor.callback);
        // postValue hands the value over through the main thread, so new observers get the
        // monitor's current state without waiting for a network change.
        postValue(monitor.isConnected());
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (monitor.callback != null) {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(monitor.callback);
            monitor.callback = null;
        }
    }
}
