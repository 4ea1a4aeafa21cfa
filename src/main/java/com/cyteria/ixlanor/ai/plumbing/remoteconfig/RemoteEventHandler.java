/*
 * Contract for a remote popup handler that counts analytics events and answers popup triggers.
 */
package com.cyteria.ixlanor.ai.plumbing.remoteconfig;

import androidx.annotation.NonNull;

public interface RemoteEventHandler {
    void disable();
    void onAnalyticsEvent(final String eventName);
    boolean isTriggered(@NonNull @RemoteEvent.RemoteEventTrigger final String trigger);
    void cleanup();
}
