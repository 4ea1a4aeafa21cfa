/*
 * Stand-in for Firebase Remote Config's settings: the fetch interval is kept, though fetches here
 * read a local file at once.
 */
package com.google.firebase.remoteconfig;

/**
 * The interval is a public field with no getMinimumFetchIntervalInSeconds getter, which the real
 * class has.
 */
public final class FirebaseRemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds;
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds, boolean developerModeEnabled) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
        this.developerModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static final class Builder {
        private long minimumFetchIntervalInSeconds = 43200;
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds, developerModeEnabled);
        }
    }
}
