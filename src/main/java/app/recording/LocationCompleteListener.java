/*
 * Handles completion of a one-off location request. A successful task with a location is handed to
 * an AddressLookupTask on the finder's executor; anything else reports a null address at once on
 * the thread that completes the task.
 */
package app.recording;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.recording.dialogs.AddressResultListener;

public final class LocationCompleteListener implements OnCompleteListener<Location> {
        public final LocationFinder helper;

        public final LocationFinder.ResolvableCallback callback;

        /**
         * The listener is stored as a ResolvableCallback, so the AddressResultListener passed here
         * must implement that interface.
         */
        public LocationCompleteListener(LocationFinder helper, AddressResultListener callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onComplete(Task<Location> task) {
            if (task.isSuccessful() && task.getResult() != null) {
                Location location = task.getResult();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                AddressLookupTask lookup = new AddressLookupTask(helper, latitude, longitude, callback);
                helper.executor.submit(lookup);
            } else {
                callback.onAddressFound(null);
            }
        }
    }
