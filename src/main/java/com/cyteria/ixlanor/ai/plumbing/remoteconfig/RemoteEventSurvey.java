/*
 * Builds a survey dialog's texts and trigger rules from Firebase Remote Config and tracks its
 * progress in a RemoteEvent that AppSettings stores as JSON. The constructor loads the saved state
 * or starts a new one, then overwrites its criteria with the current remote values.
 * onAnalyticsEvent counts matching analytics events and isTriggered asks that state whether to
 * show the dialog. Changes are written back through saveState, which cleanup and every counted
 * event call.
 */
package com.cyteria.ixlanor.ai.plumbing.remoteconfig;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;

public class RemoteEventSurvey implements RemoteEventHandler {

    private final FirebaseRemoteConfig _firebaseRemoteConfig;
    private final RemoteEvent _remoteEventState;
    private final AppSettings _appSettings;

    private static final String KEY_TITLE = "survey_title";
    private static final String KEY_SURVEY_TEXT = "survey_text";
    private static final String KEY_BUTTON_TEXT_POSITIVE = "survey_btn_text_positive";
    private static final String KEY_BUTTON_TEXT_NEGATIVE = "survey_btn_text_negative";
    private static final String KEY_URL = "survey_url";

    private static final String KEY_EVENT_COUNT_CRITERIA = "survey_event_count";
    private static final String KEY_EVENT_NAME_CRITERIA = "survey_event_name";
    private static final String KEY_TRIGGER = "survey_trigger";
    private static final String KEY_CAMPAIGN_ID = "survey_campaign_id";
    private static final String KEY_MAX_APPEARANCES = "survey_max_appearances";

    public RemoteEventSurvey(FirebaseRemoteConfig firebaseRemoteConfig, AppSettings appSettings) {
        this._firebaseRemoteConfig = firebaseRemoteConfig;
        this._appSettings = appSettings;

        // Null on the first run, before any survey state has been saved.
        RemoteEvent remoteSurvey = appSettings.getSurveyEventState();
        String campaignId = _firebaseRemoteConfig.getString(KEY_CAMPAIGN_ID);
        String eventNameCriteria = _firebaseRemoteConfig.getString(KEY_EVENT_NAME_CRITERIA);
        long eventCountCriteria = _firebaseRemoteConfig.getLong(KEY_EVENT_COUNT_CRITERIA);
        String triggerEventName = _firebaseRemoteConfig.getString(KEY_TRIGGER);
        long maxAppearances = _firebaseRemoteConfig.getLong(KEY_MAX_APPEARANCES);
        // A fresh state starts with an event count of 0.
        if (remoteSurvey == null)
            remoteSurvey = new RemoteEvent(campaignId, eventNameCriteria, 0, triggerEventName, maxAppearances, eventCountCriteria);

        // Remote values replace the stored criteria on every construction, so config changes take
        // effect while the saved event count and other stored fields carry over.
        remoteSurvey.setEventNameCriteria(eventNameCriteria);
        remoteSurvey.setCampaignId(campaignId);
        remoteSurvey.setEventCountCriteria(eventCountCriteria);
        remoteSurvey.setTriggerEventName(triggerEventName);
        remoteSurvey.setMaxAppearances(maxAppearances);
        this._remoteEventState = remoteSurvey;
    }

    public String getDialogTitle() {
        return _firebaseRemoteConfig.getString(KEY_TITLE);
    }

    public String getDialogText()
    {
        return _firebaseRemoteConfig.getString(KEY_SURVEY_TEXT);
    }

    public String getPositiveButtonText() {
        return _firebaseRemoteConfig.getString(KEY_BUTTON_TEXT_POSITIVE);
    }

    public String getNegativeButtonText() {
        return _firebaseRemoteConfig.getString(KEY_BUTTON_TEXT_NEGATIVE);
    }

    public String getUrl() {
        return _firebaseRemoteConfig.getString(KEY_URL);
    }

    /**
     * eventName must be non-null, since equals is called on it. Each match is saved at once: three
     * "x" events with criteria "x" leave a stored count of 3.
     */
    public void onAnalyticsEvent(String eventName) {
        if (eventName.equals(_remoteEventState.getEventNameCriteria())) {
            _remoteEventState.setEventCount(_remoteEventState.getEventCount() + 1);
            saveState();
        }
    }

    public boolean isTriggered(@NonNull String eventName) {
        // The decision belongs entirely to RemoteEvent.onGotTrigger, and the state is saved only
        // when it returns true.
        boolean showDialog = _remoteEventState.onGotTrigger(eventName);
        if (showDialog)
            saveState();

        return showDialog;
    }

    public void cleanup() {
        saveState();
    }

    public void disable() {
        // This only changes the in-memory state; it reaches storage on the next saveState, for
        // example through cleanup.
        _remoteEventState.setDisabled(true);
    }

    private void saveState() {
        // The whole state is written as JSON under the survey key, replacing any earlier value.
        _appSettings.setSurveyEventState(_remoteEventState);
    }

    public String getCamapaignId() {
        return _remoteEventState.getCampaignId();
    }

}
