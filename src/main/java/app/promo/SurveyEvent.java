/*
 * Survey prompt driven by the remote config keys with the survey_ prefix, following the same
 * pattern as the rate-us event but with its own preference key, REMOTE_SURVEY_EVENT_STATE. Its
 * state is restored from JSON, then refreshed from the current config, with its progress zeroed
 * whenever the tracked event name or the campaign ID has changed. Each count or shown prompt is
 * written back at once.
 */
package app.promo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import app.settings.prefs.AppSettings;

public final class SurveyEvent implements EventTrigger {
    public final EventState state;
    public final AppSettings prefsStore;
    public final FirebaseRemoteConfig remoteConfig;

    public SurveyEvent( FirebaseRemoteConfig remoteConfig, AppSettings prefsStore) {
        this.remoteConfig = remoteConfig;
        this.prefsStore = prefsStore;

        String json = prefsStore.preferences.getString("REMOTE_SURVEY_EVENT_STATE", null);
        EventState state = null;
        if (json != null)
            state = new Gson().fromJson(json, EventState.class);

        String campaignId = remoteConfig.getString("survey_campaign_id");
        String eventName = remoteConfig.getString("survey_event_name");
        long count = remoteConfig.getLong("survey_event_count");
        String trigger = remoteConfig.getString("survey_trigger");
        long appearancesAmount = remoteConfig.getLong("survey_max_appearances");

        // With no stored JSON the state starts at count 0 and appearances 0. Otherwise the
        // restored progress is kept.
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
        // These values are refreshed from config on every construction, so lowering
        // survey_max_appearances to 1 stops a survey already shown once.
        state.requiredCount = count;
        state.trigger = trigger;
        state.maxAppearances = appearancesAmount;

        this.state = state;

    }


    @Override
    public boolean tryShow(String trigger) {
        // A successful show resets count to zero, so the required number of events must occur
        // again before the next appearance.
        boolean result = state.tryShow(trigger);
        if (result)
            prefsStore.preferences.edit().putString("REMOTE_SURVEY_EVENT_STATE", new Gson().toJson(state))
                    .apply();
        return result;
    }

    @Override
    public void recordEvent(String trigger) {
        // Events with any other name are ignored and nothing is saved.
        if (trigger.equals(state.eventName)) {
            state.count++;
            //update in shared pref.
            prefsStore.preferences.edit().putString("REMOTE_SURVEY_EVENT_STATE", new Gson().toJson(state)).apply();
        }

    }
}
