package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.ActionCodeSettings (firebase-auth): where the link in a
 * sign-in or password-reset email points.
 */
public class ActionCodeSettings {
    final String url;
    final String dynamicLinkDomain;
    final boolean handleCodeInApp;

    ActionCodeSettings(Builder builder) {
        this.url = builder.url;
        this.dynamicLinkDomain = builder.dynamicLinkDomain;
        this.handleCodeInApp = builder.handleCodeInApp;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        String url;
        String dynamicLinkDomain;
        boolean handleCodeInApp;

        Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            this.dynamicLinkDomain = dynamicLinkDomain;
            return this;
        }

        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            this.handleCodeInApp = handleCodeInApp;
            return this;
        }

        /**
         * All three arguments are dropped here, while Firebase keeps the Android package, install
         * flag and minimum version for the link.
         */
        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public ActionCodeSettings build() {
            if (url == null) {
                throw new IllegalArgumentException("setUrl() is required");
            }
            return new ActionCodeSettings(this);
        }
    }
}
