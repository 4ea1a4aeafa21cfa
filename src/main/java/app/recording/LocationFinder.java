/*
 * Bundles the services that an address lookup needs: the fused client that supplies positions, the
 * geocoder that AddressLookupTask queries, and the executor to which those lookups are submitted.
 * LocationCompleteListener and LocationUpdateCallback read these fields directly rather than
 * through methods.
 */
package app.recording;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Represents a class that helps with fetching user's address via location data.
 * */
public final class LocationFinder {

    public interface ResolvableCallback {
        /**
         * Receives null from LocationCompleteListener when no location is available; otherwise it
         * receives a geocoded or coordinate-only address.
         */
        void onAddressFound(Address address);
        void onResolutionRequired(ResolvableApiException resolvable);
    }

    public final FusedLocationProviderClient fusedClient;
    public final Geocoder geocoder;
    public final LocationManager locationManager;
    /**
     * The constructor does not set this; it stays null until assigned, and location update
     * requests are built from it.
     */
    public LocationRequest locationRequest;
    public final ExecutorService executor;

    public LocationFinder(Context context, ExecutorService executor) {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        geocoder = new Geocoder(context, Locale.getDefault());
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.executor = executor;
    }

}
