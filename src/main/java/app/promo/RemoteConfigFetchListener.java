/*
 * Runs when PromoManager's fetchAndActivate finishes. On success it builds the marketing, rate-us
 * and survey events from the active config and puts them in the manager's events map under keys 2,
 * 1 and 3, replacing earlier instances, then notifies each registered ConfigListener. On failure
 * the map and the listeners are left untouched.
 */
package app.promo;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Listener for handling Firebase Remote Config fetch completion
 */
public final class RemoteConfigFetchListener implements OnCompleteListener<Boolean> {

    public final PromoManager manager;

    public RemoteConfigFetchListener(PromoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        Log.d("[remote config fetch]", "is Remote Config Fetch succeed: " + task.isSuccessful());

        String info = " The Data is fetched";
        if (task.isSuccessful()) {
            // Initialize event triggers with required dependencies
            manager.events.put(2, new MarketingEvent(
                    manager.context,
                    manager.remoteConfig,
                    manager.prefsStore,
                    manager.storageConfig,
                    manager.eventHub));

            manager.events.put(1, new RateUsEvent(
                    manager.remoteConfig,
                    manager.prefsStore));

            manager.events.put(3, new SurveyEvent(
                    manager.remoteConfig,
                    manager.prefsStore));

            // Notify all registered listeners about remote config availability
            ArrayList<PromoManager.ConfigListener> copy = new ArrayList<>(manager.listeners);
            // Iterating over a copy lets a listener remove itself from manager.listeners inside
            // onConfigFetched without a ConcurrentModificationException.
            for (PromoManager.ConfigListener listener : copy) {
                listener.onConfigFetched();
            }
        }

        Log.v("IxlanorLogs", info);

    }
}
