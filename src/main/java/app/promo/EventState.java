package app.promo;

import java.io.Serializable;

/**
 * Represents the state of an event and manages its display logic
 */
public final class EventState implements Serializable {

    public long count = 0;          // Current count of events received
    public boolean done = false;    // Flag indicating if the event is completed/finished

    public long maxAppearances;    // Maximum number of times this event can be shown
    public long requiredCount;     // Minimum number of events required to show the event

    public int appearances = 0;    // Number of times this event has been shown
    public String trigger;         // Trigger that will make this event appear
    public String campaignId;
    public String eventName;

    /**
     * Constructor for EventState
     * @param campaignId Campaign ID
     * @param eventName Event name
     * @param trigger Trigger that triggers this event
     * @param maxAppearances Maximum times this event can be shown
     * @param requiredCount Minimum count required to display the event
     */
    public EventState(String campaignId,
               String eventName,
               String trigger,
               long maxAppearances,
               long requiredCount) {
        this.campaignId=campaignId;
        this.eventName=eventName;
        this.count=0;
        this.trigger = trigger;
        this.maxAppearances = maxAppearances;
        this.requiredCount = requiredCount;
    }

    /**
     * Checks if this event can be shown based on count, appearances, and done status
     * @return true if the event should be shown, false otherwise
     */
    public boolean canShow() {
        // All three must hold. Example: requiredCount 3 and maxAppearances 2 show the event after
        // the 3rd and 6th recorded occurrences and never again. maxAppearances 0 never shows.
        return count >= requiredCount &&
                appearances < maxAppearances &&
                !done;
    }

    /**
     * Attempts to show this event based on the provided trigger
     * @param trigger The trigger to check against
     * @return true if the event should be shown, false otherwise
     */
    public boolean tryShow(String trigger) {
        // A null argument returns false. A null trigger field throws NullPointerException.
        if (this.trigger.equals(trigger) && canShow()) {
            // Showing consumes progress: appearances goes up by one and count restarts at 0, so
            // requiredCount new occurrences are needed before the next show.
            appearances++;
            count = 0;
            return true;
        }
        return false;
    }
}
