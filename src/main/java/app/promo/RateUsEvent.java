/*
 * Rate-us prompt configured by the remote config keys with the rate_us_ prefix. The constructor
 * restores the persisted EventState, overlays the current config values on it, and resets progress
 * when the event name or campaign changes. recordEvent and tryShow change that state and save it
 * as JSON under REMOTE_RATE_US_EVENT_STATE, so progress survives restarts.
 */
package app.promo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import app.settings.prefs.AppSettings;

public final class RateUsEvent implements EventTrigger {
    public final EventState state;
    public final AppSettings prefsStore;
    public final FirebaseRemoteConfig remoteConfig;

    public RateUsEvent( FirebaseRemoteConfig remoteConfig, AppSettings prefsStore) {
        this.remoteConfig = remoteConfig;
        this.prefsStore = prefsStore;

        String json = prefsStore.preferences.getString("REMOTE_RATE_US_EVENT_STATE", null);
        EventState state = null;
        if (json != null)
            state = new Gson().fromJson(json, EventState.class);

        String campaignId = remoteConfig.getString("rate_us_campaign_id");
        String eventName = remoteConfig.getString("rate_us_event_name");
        long count = remoteConfig.getLong("rate_us_event_count");
        String trigger = remoteConfig.getString("rate_us_trigger");
        long appearancesAmount = remoteConfig.getLong("rate_us_max_appearances");

        // A new state is built only when nothing was stored, so stored counts carry over unless a
        // reset below clears them.
        if (state == null) {
            state = new EventState(campaignId, eventName, trigger, appearancesAmount, count);
        }

        // If tracked event has changed then reset
        if (!eventName.equals(state.eventName)) {
            state.done = false;
            state.count = 0;
            state.appearances = 0;
        }
        state.eventName = eventName;

        // If campaign has changed then reset
        if (!campaignId.equals(state.campaignId)) {
            state.done = false;
            state.count = 0;
            state.appearances = 0;
        }
        state.campaignId = campaignId;
        // Threshold, trigger and limit always follow the current config, even for a restored
        // state. For example, raising rate_us_event_count from 3 to 5 makes a stored count of 4
        // insufficient again.
        state.requiredCount = count;
        state.trigger = trigger;
        state.maxAppearances = appearancesAmount;

        this.state = state;
    }


    @Override
    public boolean tryShow(String trigger) {
        // On success EventState.tryShow increments appearances and zeroes count, and only then is
        // the state saved.
        boolean result = state.tryShow(trigger);
        if (result)
            prefsStore.preferences.edit().putString("REMOTE_RATE_US_EVENT_STATE", new Gson().toJson(state))
                    .apply();
        return result;
    }

    @Override
    public void recordEvent(String trigger) {
        // Only events matching the configured event name are counted.
        if (trigger.equals(state.eventName)) {
            state.count++;
            //update in shared pref.
            prefsStore.preferences.edit().putString("REMOTE_RATE_US_EVENT_STATE", new Gson().toJson(state)).apply();
        }

    }

}
