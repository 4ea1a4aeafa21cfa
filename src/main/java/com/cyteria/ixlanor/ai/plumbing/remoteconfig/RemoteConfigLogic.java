/*
 * Connects Firebase Remote Config to a set of popup handlers for marketing, rate-us and survey
 * events. The constructor registers the instance as the analytics listener and starts a fetch.
 * Each successful fetch activates the values and rebuilds the handlers, which read their settings
 * from the same config object. Analytics events then go to every handler so each can count its own
 * criteria event, and callers ask getRemoteEventHandler which handler should show a popup for a
 * trigger. cleanup lets every handler save its state.
 */
package com.cyteria.ixlanor.ai.plumbing.remoteconfig;

import android.content.Context;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class RemoteConfigLogic implements Analytics.AnalyticsListener {

    /**
     * The refetch interval used after the first fetch: 7200 seconds, that is two hours.
     */
    private static final long REMOTE_CONFIG_FETCH_INTERVAL_SECONDS = 7200;
    
    private final Context _context;
    private final AppSettings _appSettings;
    private final RemoteStorage _remoteStorage;
    private final Analytics _analytics;
    /**
     * Handlers keyed by the REMOTE_EVENT_* constants. The map stays empty until the first
     * successful fetch completes, so until then events are dropped and no handler is returned.
     * REMOTE_EVENT_NONE is never used as a key.
     */
    private final HashMap<Integer, RemoteEventHandler> _remoteEvents;
    public static final int REMOTE_EVENT_NONE = 0;
    public static final int REMOTE_EVENT_RATE_US = 1;
    public static final int REMOTE_EVENT_MARKETING = 2;
    public static final int REMOTE_EVENT_SURVEY = 3;

    private FirebaseRemoteConfig _firebaseRemoteConfig;
    private long _remoteConfigFetchIntervalSeconds = REMOTE_CONFIG_FETCH_INTERVAL_SECONDS;

    @IntDef({
        REMOTE_EVENT_NONE,
        REMOTE_EVENT_RATE_US,
        REMOTE_EVENT_MARKETING,
        REMOTE_EVENT_SURVEY
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface RemoteConfigEventType {}

    public RemoteConfigLogic(final Context context, final RemoteStorage remoteStorage, final AppSettings settings, final Analytics analytics){
        _context = context;
        _remoteEvents = new HashMap<>();
        _appSettings = settings;
        _remoteStorage = remoteStorage;
        _analytics = analytics;
        // The listener is registered before init starts the fetch, so events that arrive before
        // the fetch completes still reach onGotAnalyticsEvent but find no handlers.
        analytics.setAnalyticsListener(this);
        init();
    }

    private void init() {
        _firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        _firebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
        // Applies values fetched in an earlier session, so getters see them before the network
        // fetch below returns.
        _firebaseRemoteConfig.activateFetched();
        // A zero interval makes this first fetch skip the cached values.
        _remoteConfigFetchIntervalSeconds = 0;
        _firebaseRemoteConfig.fetch(_remoteConfigFetchIntervalSeconds).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    _firebaseRemoteConfig.activateFetched();
                    initRemoteEvents();
                }
                // Only the first completion sees zero here. It sets the lasting interval (120
                // seconds in developer mode, otherwise 7200) and fetches again with this same
                // listener. The second completion finds a nonzero interval and stops, so one
                // instance makes at most two fetches. Traced: fetch(0) completes and the interval
                // becomes 7200; fetch(7200) completes and, if it succeeded, the handlers are
                // rebuilt a second time.
                if (_remoteConfigFetchIntervalSeconds == 0){
                    if(_firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                        _remoteConfigFetchIntervalSeconds = 120;
                    } else {
                        _remoteConfigFetchIntervalSeconds = REMOTE_CONFIG_FETCH_INTERVAL_SECONDS;
                    }
                    _firebaseRemoteConfig.fetch(_remoteConfigFetchIntervalSeconds).addOnCompleteListener(this);
                }
            }
        });
    }

    public void cleanup() {
        for (RemoteEventHandler eventHandler : _remoteEvents.values()) {
            eventHandler.cleanup();
        }
    }

    /**
     * Builds a fresh handler of each type from the config that is now active. put on an existing
     * key replaces the handler from an earlier fetch.
     */
    private void initRemoteEvents() {
        RemoteEventMarketing remoteEventMarketing = new RemoteEventMarketing(_context, _firebaseRemoteConfig, _appSettings, _remoteStorage, _analytics);
        _remoteEvents.put(REMOTE_EVENT_MARKETING, remoteEventMarketing);
        RemoteEventRateUs remoteEventRateUs = new RemoteEventRateUs(_firebaseRemoteConfig, _appSettings);
        _remoteEvents.put(REMOTE_EVENT_RATE_US, remoteEventRateUs);
        RemoteEventSurvey remoteEventSurvey = new RemoteEventSurvey(_firebaseRemoteConfig, _appSettings);
        _remoteEvents.put(REMOTE_EVENT_SURVEY, remoteEventSurvey);
    }

    @Override
    public void onGotAnalyticsEvent(CyteriaEvent event) {
        updateRemoteEventCount(event.getEventName());
    }

    private void updateRemoteEventCount(final String eventName) {
        for (RemoteEventHandler eventHandler : _remoteEvents.values()) {
            eventHandler.onAnalyticsEvent(eventName);
        }
    }

    /**
     * Returns the first handler, in the map's iteration order, whose isTriggered is true, or null
     * if none is. isTriggered counts an appearance on the handler that fires, and the loop stops
     * there, so the remaining handlers are not asked about this trigger.
     */
    public RemoteEventHandler getRemoteEventHandler(@RemoteEvent.RemoteEventTrigger final String eventTrigger) {
        RemoteEventHandler wanted = null;
        for (RemoteEventHandler remoteEvent : _remoteEvents.values()) {
            if (remoteEvent.isTriggered(eventTrigger)) {
                wanted = remoteEvent;
                break;
            }
        }
        return wanted;
    }
}
