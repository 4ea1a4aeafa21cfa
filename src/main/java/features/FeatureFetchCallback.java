package features;

import android.util.Log;

import com.ai.t.network.NetworkCallback;
import com.ai.t.network.RestError;
import com.ai.t.network.RestResponse;

import app.tracking.AnalyticsTracker;

/**
 * Receives the allowed features of a device from the features service. The fetched features go to
 * the listener; a failed request only logs, since the timed refresh falls back to the cached
 * features.
 */
public final class FeatureFetchCallback implements NetworkCallback<ModeFeatures> {

    /**
     * Gets the features once they have arrived.
     */
    public interface Listener {
        void onFeaturesFetched(ModeFeatures features);
    }

    public final Listener listener;

    public FeatureFetchCallback(AnalyticsTracker featuresService, Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onNetFinished(RestResponse<ModeFeatures> response) {
        listener.onFeaturesFetched(response.getResponseObj());
        return false;
    }

    @Override
    public boolean onNetError(RestError error) {
        Log.e("AllowedFeatures", "fetching features failed: " + error.getStatusCode());
        return false;
    }
}
