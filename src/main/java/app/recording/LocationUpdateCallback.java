/*
 * Turns a stream of location updates into a single address lookup. The first result that carries a
 * location unregisters this callback and submits an AddressLookupTask for those coordinates.
 */
package app.recording;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationUpdateCallback extends LocationCallback {
        public final LocationFinder helper;
        public final LocationFinder.ResolvableCallback callback;

        public LocationUpdateCallback(LocationFinder helper, LocationFinder.ResolvableCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Results without a last location are ignored, and the updates stay registered.
            if (locationResult != null && locationResult.getLastLocation() != null) {
                LocationFinder helper = this.helper;
                // Unregistering before submitting the lookup keeps later updates from starting
                // further lookups.
                helper.fusedClient.removeLocationUpdates(this);
                double latitude = locationResult.getLastLocation().getLatitude();
                double longitude = locationResult.getLastLocation().getLongitude();
                AddressLookupTask lookup = new AddressLookupTask(helper, latitude, longitude, callback);
                helper.executor.submit(lookup);
            }
        }
    }
