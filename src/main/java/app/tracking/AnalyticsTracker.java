package app.tracking;

import app.analytics.AnalyticsLogger;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.util.Map;

import features.ModeFeatures;

/**
 * Gives feature code the analytics logger and the user service together: screen tracking and the
 * features allowed to a user on a device.
 */
public final class AnalyticsTracker {
    public AnalyticsLogger analyticsLogger;
    public UserService userService;

    public void trackScreen(String className) {
        analyticsLogger.logScreenView(className);
    }

    /**
     * The features cached for this user on the device with this serial number, or null.
     */
    public ModeFeatures fetchFeatures(String serialNumber, String userId) {
        Map<String, ModeFeatures> cached = userService.getAllowedFeatures(userId);
        return cached == null ? null : cached.get(serialNumber);
    }
}
