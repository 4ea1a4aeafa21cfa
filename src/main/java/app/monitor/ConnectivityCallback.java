/*
 * Network callback that, whenever a network becomes available or is lost, re-reads the monitor's
 * overall connected state and posts it to the monitor's ConnectivityLiveData.
 */
package app.monitor;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import androidx.annotation.NonNull;

public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    @NonNull public final ConnectivityMonitor monitor;

    public ConnectivityCallback(@NonNull ConnectivityMonitor connectivityMonitor) {

        this.monitor = connectivityMonitor;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        Log.i("ConnectivityMonitor", "onAvailable " + network + " " + monitor.isConnected());
        super.onAvailable(network);
        // postValue hands the value to the main thread, so it can be called from the system
        // callback thread; the value reflects the active network, not necessarily the one passed
        // in.
        monitor.callbackRegistration.postValue(monitor.isConnected());
    }

    @Override
    public void onLost(@NonNull Network network) {
        Log.i("ConnectivityMonitor", "onLost " + network + " " + monitor.isConnected());
        super.onLost(network);
        monitor.callbackRegistration.postValue(monitor.isConnected());
    }
}
