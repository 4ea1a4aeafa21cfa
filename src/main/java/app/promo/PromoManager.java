package app.promo;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.analytics.AnalyticsLogger;
import app.config.ConfigCache;
import app.monitor.UploadManager;
import app.settings.prefs.AppSettings;

/**
 * Main promotion manager that handles various types of user engagement events
 * including marketing campaigns, rate us requests, and surveys
 */
public final class PromoManager implements AnalyticsLogger.Marker {

    // Event tracking and state management
    public final HashMap<Integer, EventTrigger> events; // Different event types mapped by ID
    public final ConfigCache configCache; // Holder of the remote config instance

    public final HashSet<ConfigListener> listeners; // Remote config change listeners

    // Context and dependencies
    public final Context context;
    public final AnalyticsLogger eventHub;
    public final FirebaseRemoteConfig remoteConfig;
    public final UploadManager storageConfig;
    public final AppSettings prefsStore;

    /**
     * Read only once, when the constructor builds the settings, so changing it afterwards has no
     * effect on fetching.
     */
    public long minFetchInterval=7200; // Minimum time between config fetches (2 hours)

    /**
     * Constructor initializes the promotion manager with required dependencies
     * and sets up Firebase Remote Config
     */
    public PromoManager(Context context,
                        UploadManager storageConfig,
                        AppSettings prefsStore,
                        AnalyticsLogger eventHub,
                        UserService userService) {
        // Initialize core components
        this.context = context;
        this.events = new HashMap<>();
        this.listeners = new HashSet<>();

        // Initialize dependencies
        this.prefsStore = prefsStore;
        this.storageConfig = storageConfig;
        this.eventHub = eventHub;
        eventHub.setDispatcher(this); // Register as event dispatcher
        // Must run before the settings are built below, because minFetchInterval is read only
        // there. A value of 0 makes every fetch go to the server.
        if (userService.refreshRecorderFlag())
            minFetchInterval=0;

        // Initialize Firebase Remote Config
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Configure remote config settings
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minFetchInterval)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Fetch remote config asynchronously
        Task<Boolean> remoteConfigTask = remoteConfig.fetchAndActivate();
        // The listener fills events only on success. Until then findEvent returns null, so callers
        // that must know when triggers exist should register a ConfigListener.
        remoteConfigTask
                .addOnCompleteListener(new RemoteConfigFetchListener(this));

        // Initialize config cache
        configCache = new ConfigCache(remoteConfig, 8);
    }

    /**
     * Find and return the appropriate event trigger based on trigger type
     * @param trigger The type of trigger that occurred
     * @return The corresponding EventTrigger or null if none apply
     */
    public EventTrigger findEvent(String trigger) {
        EventTrigger event;
        // Returns the first trigger whose tryShow accepts. HashMap order is unspecified, so when
        // several could show, which one wins is not defined. A successful tryShow changes and
        // saves that trigger's state, and the remaining triggers are not consulted.
        for (EventTrigger p : events.values()) {
            if (p.tryShow(trigger)) {
                event = p;
                return event;
            }
        }
        return null;
    }

    /**
     * Retrieve a string value from remote config
     * @param key The configuration key
     * @return The string value from remote config
     */
    public String getRemoteString(String key) {
        // The cast throws ClassCastException if configCache.source is not a FirebaseRemoteConfig.
        return ((FirebaseRemoteConfig) configCache.source).getString(key);
    }

    /**
     * Remove a configuration change listener
     * @param listener The listener to remove
     */
    public void removeListener(ConfigListener listener) {
        // Using iterator-based removal to avoid ConcurrentModificationException
        Iterator<ConfigListener> iter = listeners.iterator();
        // Removes every element equal to listener. A HashSet holds at most one, so at most one is
        // removed.
        while (iter.hasNext()) {
            if (iter.next().equals(listener)) {
                iter.remove();
            }
        }
    }

    /**
     * Interface for receiving notifications when remote config is fetched
     */
    public interface ConfigListener {
        /**
         * Called only after a successful fetch, once events holds the new triggers.
         */
        void onConfigFetched(); // Called when remote config is successfully fetched
    }
}
