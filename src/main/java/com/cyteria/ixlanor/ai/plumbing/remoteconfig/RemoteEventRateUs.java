/*
 * Counts rate-us criteria events from analytics and decides on each trigger whether the rate-us
 * popup should appear, saving its RemoteEvent through AppSettings. It follows the same state rules
 * as the marketing handler but needs no downloaded content, so any trigger whose criteria are met
 * shows the popup.
 */
package com.cyteria.ixlanor.ai.plumbing.remoteconfig;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;

public class RemoteEventRateUs implements RemoteEventHandler {

    private final FirebaseRemoteConfig _firebaseRemoteConfig;
    private final AppSettings _appSettings;
    private final RemoteEvent _remoteEventState;

    private static final String KEY_CAMPAIGN_ID = "rate_us_campaign_id";
    private static final String KEY_EVENT_NAME_CRITERIA = "rate_us_event_name";
    private static final String KEY_EVENT_COUNT_CRITERIA = "rate_us_event_count";
    private static final String KEY_TRIGGER = "rate_us_trigger";
    private static final String KEY_MAX_APPEARANCES = "rate_us_max_appearances";
    private static final String KEY_URL = "rate_us_url";

    /**
     * Stored counters are kept and the remote thresholds are laid over them. A different campaign
     * id or criteria name resets the counters.
     */
    public RemoteEventRateUs(FirebaseRemoteConfig firebaseRemoteConfig, AppSettings appSettings){
        _firebaseRemoteConfig = firebaseRemoteConfig;
        _appSettings = appSettings;
        RemoteEvent rateUsRemoteEventState = _appSettings.getRateUsEventState();
        String tmpCampaign = _firebaseRemoteConfig.getString(KEY_CAMPAIGN_ID);
        String tmpName = _firebaseRemoteConfig.getString(KEY_EVENT_NAME_CRITERIA);
        long tmpCount = _firebaseRemoteConfig.getLong(KEY_EVENT_COUNT_CRITERIA);
        String tmpTrigger = _firebaseRemoteConfig.getString(KEY_TRIGGER);
        long tmpMaxApp = _firebaseRemoteConfig.getLong(KEY_MAX_APPEARANCES);
        if (rateUsRemoteEventState == null) {
            rateUsRemoteEventState = new RemoteEvent(tmpCampaign,tmpName,0,tmpTrigger,tmpMaxApp,tmpCount);
        }
        rateUsRemoteEventState.setEventNameCriteria(tmpName);
        rateUsRemoteEventState.setCampaignId(tmpCampaign);
        rateUsRemoteEventState.setEventCountCriteria(tmpCount);
        rateUsRemoteEventState.setTriggerEventName(tmpTrigger);
        rateUsRemoteEventState.setMaxAppearances(tmpMaxApp);
        _remoteEventState = rateUsRemoteEventState;
    }

    @Override
    public void onAnalyticsEvent(String eventName) {
        // Each matching analytics event adds one to the count and is saved at once rather than
        // waiting for cleanup.
        if (eventName.equals(_remoteEventState.getEventNameCriteria())) {
            _remoteEventState.setEventCount(_remoteEventState.getEventCount() + 1);
            saveState();
        }
    }

    private void saveState() {
        _appSettings.setRateUsRemoteEventState(_remoteEventState);
    }

    @Override
    public boolean isTriggered(@NonNull String trigger) {
        // When onGotTrigger returns true it has already counted the appearance and cleared the
        // event count, and only then is the state saved.
        boolean shouldPresentPopup = _remoteEventState.onGotTrigger(trigger);
        if (shouldPresentPopup) {
            saveState();
        }
        return shouldPresentPopup;
    }

    @Override
    public void cleanup() {
        saveState();
    }

    public String getUrl() {
        return _firebaseRemoteConfig.getString(KEY_URL);
    }

    @Override
    public void disable() {
        // The flag is stored at the next save, which comes from a matching event, a shown popup or
        // cleanup.
        _remoteEventState.setDisabled(true);
    }

    public String getCampaignId() {
        return _remoteEventState.getCampaignId();
    }
}
