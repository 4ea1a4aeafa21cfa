/*
 * Resolves one coordinate pair to an address on whatever thread runs it, then hands the result to
 * the callback.
 */
package app.recording;

import android.location.Address;

import java.util.Locale;

public final class AddressLookupTask implements Runnable {
    public final LocationFinder helper;
    public final double latitude;
    public final double longitude;
    public final LocationFinder.ResolvableCallback callback;

    public AddressLookupTask(LocationFinder helper, double latitude, double longitude, LocationFinder.ResolvableCallback callback) {
        this.helper = helper;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public void run() {
        Address address;
        double lat = latitude, lng = longitude;
        LocationFinder helper = this.helper;

        try {
            // Any failure, including an empty result list that makes get(0) throw, falls back to a
            // bare Address in the default locale carrying only the coordinates, so the callback
            // always receives a non-null address.
            address = helper.geocoder.getFromLocation(lat, lng, 1).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
        }
        callback.onAddressFound(address);
    }
}
