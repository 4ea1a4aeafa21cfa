/*
 * Holds connectivity LiveData fed by ConnectivityCallback, a deduplicated view of that data, and a
 * synchronous check of the active network.
 */
package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

public final class ConnectivityMonitor  {

    public final ConnectivityLiveData callbackRegistration;
    public final LiveData<Boolean> state;
    public final ConnectivityManager connectivityManager;
    public ConnectivityCallback callback;

    public ConnectivityMonitor(Context context) {
        callbackRegistration = new ConnectivityLiveData(this, context);
        // distinctUntilChanged drops repeats, so observers of state see only true/false
        // transitions even when callbackRegistration emits the same value twice in a row.
        state = Transformations.distinctUntilChanged(callbackRegistration);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting already counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
