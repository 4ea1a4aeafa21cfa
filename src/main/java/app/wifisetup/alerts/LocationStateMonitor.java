/*
 * Reports the state of location in two ways. The static checks for permission and location being
 * off only evaluate on API 26 to 28 and return false on other levels. LocationLiveData registers a
 * GPS listener while it has an active observer: provider enable and disable events post true or
 * false, and becoming inactive removes the listener and posts null. context, providerListener and
 * liveData are public, non-final and not set in this class, so all three must be assigned before
 * the LiveData is observed.
 */
package app.wifisetup.alerts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

/**
 * The LocationStateMonitor determines the Location's state by using a Register/Unregister LocationListener with the LocationManager.
 */
public final class LocationStateMonitor {
    public Context context;
    public LocationProviderListener providerListener;
    public LocationLiveData liveData;

    public static boolean hasLocationPermissionDenied(FragmentActivity activity) {

        boolean locationPermissionDenied = false;

        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 28) {
            int finePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarsePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Permission counts as denied only when neither fine nor coarse location has been
            // granted.
            locationPermissionDenied = finePermission != PackageManager.PERMISSION_GRANTED && coarsePermission != PackageManager.PERMISSION_GRANTED;
        }
        return locationPermissionDenied;
    }

    public static boolean isLocationOff(Context ctx) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 28) {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // On API 28 the compat helper is used. On 26 and 27, location is off only when
                // both the network and GPS providers are disabled.
                if (Build.VERSION.SDK_INT >= 28) {
                    result = !LocationManagerCompat.isLocationEnabled(locationManager);
                } else {
                    result = !(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                }
            } else {
                // A missing LocationManager is treated as location being off.
                result = true;
            }
        }

        return result;
    }

    /**
     * The class for our LocationListener used to determine location updates.
     */
    public static final class LocationProviderListener implements LocationListener {
        public final LocationStateMonitor monitor;

        public LocationProviderListener(LocationStateMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Not used; just listening for provider enabled/disabled
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        /**
         * The system detects when a user has turned off the location; just send the change to set the value to false.
         */
        @Override
        public void onProviderDisabled(String provider) {
            // postValue hands the value to the main thread, so it works on whatever thread the
            // provider callback arrives on.
            monitor.liveData.postValue(false);
        }

        /**
         * The system detects when a user has turned on location services; just send the change to set the value to true.
         */
        @Override
        public void onProviderEnabled(String provider) {
            monitor.liveData.postValue(true);
        }
    }

    /**
     * LiveData that requests location updates while it is observed.
     */
    public static final class LocationLiveData extends MutableLiveData<Boolean> {
        public final LocationStateMonitor monitor;

        public LocationLiveData(LocationStateMonitor monitor) {
            super();
            this.monitor = monitor;
        }

        @Override
        public void onActive() {
            // onActive runs when the first active observer appears and onInactive when the last
            // one goes away, so updates run only while something is watching.
            monitor.setLocationUpdates(true);
        }

        @Override
        public void onInactive() {
            monitor.setLocationUpdates(false);
        }
    }

    public void setLocationUpdates(boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A 3000 ms interval with a 0 m distance registers the listener; only the provider enable
        // and disable callbacks change the LiveData.
        int locationTimeInterval = 3000;
        int locationMeters = 0;

        // Without either permission, neither registration nor removal happens and no null is
        // posted; requestLocationUpdates would throw a SecurityException without permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (enabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        locationTimeInterval,
                        locationMeters,
                        providerListener);
            } else {
                locationManager.removeUpdates(providerListener);
                // Posting null clears the last true or false, so a later observer does not receive
                // an outdated state; observers ignore null.
                liveData.postValue(null);
            }
        }
    }

}
