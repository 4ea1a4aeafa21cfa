/*
 * Holds the counting state of one remote popup campaign: the criteria events seen, the times the
 * popup has appeared and whether it was disabled, next to the thresholds read from remote config.
 * Handlers feed it events through setEventCount, ask onGotTrigger when a trigger fires, and
 * overwrite the thresholds each time they load. Changing the campaign id or the criteria event
 * name resets the counters, so a new campaign starts from zero.
 */
package com.cyteria.ixlanor.ai.plumbing.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.io.Serializable;

public class RemoteEvent implements Serializable {

    public RemoteEvent(@NonNull final String campaignId, @NonNull final String eventNameCriteria,
                       final long eventCount, @NonNull @RemoteEventTrigger final String triggerEventName,
                       final long maxAppearances, final long eventCountCriteria){
        this._campaignId = campaignId;
        this._eventNameCriteria = eventNameCriteria;
        this._eventCount = eventCount;
        this._triggerEventName = triggerEventName;
        this._maxAppearances = maxAppearances;
        this._eventCountCriteria = eventCountCriteria;
    }

    private String _campaignId;
    private String _eventNameCriteria;
    /**
     * Criteria events counted since the last appearance; cleared each time the popup is shown.
     */
    private long _eventCount;
    @RemoteEventTrigger
    private String _triggerEventName;
    private long _maxAppearances;
    private long _eventCountCriteria;
    private boolean _disable = false;
    /**
     * Not set by the constructor, so it starts at zero and is changed only by onGotTrigger and
     * reset.
     */
    private int _appearancesCount = 0;

    public static final String TRIGGER_ON_OPEN_SETTINGS = "onOpenSettings";
    public static final String TRIGGER_ON_OPEN_SCANNER = "onOpenScanner";
    public static final String TRIGGER_ON_APP_CLOSE = "onAppClose";

    @StringDef({
            TRIGGER_ON_OPEN_SETTINGS,
            TRIGGER_ON_OPEN_SCANNER,
            TRIGGER_ON_APP_CLOSE
    })
    public @interface RemoteEventTrigger {}

    public int getAppearancesCount() {
        return _appearancesCount;
    }

    public void setMaxAppearances(long v) { _maxAppearances = v; }

    public long getMaxAppearances() { return _maxAppearances; }

    public void setTriggerEventName(@NonNull @RemoteEventTrigger final String value) { _triggerEventName = value; }

    public void setEventCount(long value) {_eventCount = value;}

    public long getEventCount() {
        return _eventCount;
    }

    public String getCampaignId() {
        return _campaignId;
    }

    /**
     * A different id clears the counters, while the same id keeps them, so reloading the same
     * campaign keeps its progress. mCampaignId must not be null.
     */
    public void setCampaignId(@NonNull final String mCampaignId) {
        if(!mCampaignId.equals(_campaignId)) {
            reset();
        }
        this._campaignId = mCampaignId;
    }

    public void setEventCountCriteria(long value) { _eventCountCriteria = value; }

    public long getEventCountCriteria() {
        return _eventCountCriteria;
    }

    public String getEventNameCriteria() {
        return _eventNameCriteria;
    }

    public void setEventNameCriteria(@NonNull final String mEventNameCriteria) {
        if (!mEventNameCriteria.equals(_eventNameCriteria)){
            reset();
        }
        this._eventNameCriteria = mEventNameCriteria;
    }

    public void setDisabled(boolean value) { _disable = value; }

    @RemoteEventTrigger
    public String getTriggerEventName() {
        return _triggerEventName;
    }

    private void reset() {
        _eventCount = 0;
        _appearancesCount = 0;
        _disable = false;
    }

    /**
     * Counts an appearance only when the trigger matches this campaign's trigger and isCriteriaMet
     * holds. Example with a count criteria of 3 and max appearances of 2: after three matching
     * events the first trigger returns true, appearances becomes 1 and the event count 0. Three
     * more events allow the second appearance. After that, 2 is not below 2, so it returns false
     * until the campaign changes.
     */
    public boolean onGotTrigger(@RemoteEventTrigger String eventTrigger){
        // if the event is being triggered
        boolean shouldShowPopup = false;
        if (eventTrigger.equals(getTriggerEventName())){
            // check if all of the criteria for showing the popup is met
            shouldShowPopup = isCriteriaMet();
            if (shouldShowPopup) {
                // count this appearance and reset the event counter
                _appearancesCount++;
                _eventCount = 0;
            }
        }
        return shouldShowPopup;
    }

    /**
     * A count criteria of 0 is met at once. Max appearances of 0 or less means the criteria are
     * never met.
     */
    public boolean isCriteriaMet() {
        return (getEventCount() >= getEventCountCriteria())
                && (getAppearancesCount() < getMaxAppearances())
                && (_disable == false);
    }
}
