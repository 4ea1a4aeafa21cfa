/*
 * Runs on a Timer to merge server-side feature flags into the manager's current supported-mode
 * configuration and report the result. run fetches features for the stored key and user through
 * the manager's settings tracker. It rebuilds currentState with
 * SupportedModesManager.modifyCurrentState, wraps getCurrentConfig in a ModesResult and hands it
 * to the callback. The shared running flag lets only a run that finds it false do any work, and
 * the task clears the manager's updating flag, not running.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import features.ModeFeatures;
import app.collections.ModesResult;
import app.tracking.AnalyticsTracker;

/**
 * Fetches the user's features from the service and applies them to the current supported modes.
 *
 */

public final class ModesRefreshTask extends TimerTask {
    public final SupportedModesManager manager;
    public final AtomicBoolean running;
    public final String key;
    public final UserService.UserState user;
    public final SupportedModesManager.ModesCallback callback;

    public ModesRefreshTask(SupportedModesManager manager, AtomicBoolean running,
                            String key,
                            UserService.UserState user,
                            SupportedModesManager.ModesCallback callback) {
        this.manager = manager;
        this.running = running;
        this.key = key;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // getAndSet flips running to true atomically, so a later run sharing the same flag returns
        // immediately while it stays true.
        if (!this.running.getAndSet(true)) {
            SupportedModesManager modesManager = this.manager;
            // Features come from the features service, and the result replaces currentState.
            AnalyticsTracker featuresSource = modesManager.settings;
            String userId = user.getUserId();
            ModeFeatures modeFeatures = featuresSource.fetchFeatures(key, userId);
            // modifyCurrentState casts currentState.first, so currentState must already hold a
            // SupportedModeConfig when the task runs.
            modesManager.currentState = SupportedModesManager.modifyCurrentState(modesManager.currentState, modeFeatures);
            ModesResult result = new ModesResult();
            result.value = manager.getCurrentConfig();
            // updating is cleared before notification. If callback is null, the new state is
            // stored without anyone being told.
            this.manager.updating.set(false);
            if (callback != null) callback.onModesLoaded(result);
        }
    }
}
