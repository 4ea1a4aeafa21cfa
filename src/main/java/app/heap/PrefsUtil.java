package app.heap;

import android.content.SharedPreferences;
import android.util.Log;

import app.analytics.AnalyticsLogger;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

/**
 * Small shared helpers: log a named analytics event, store one preference flag, log an error.
 */
public final class PrefsUtil {
    private PrefsUtil() {}

    /**
     * Sends an event with this name and no extras through the logger.
     */
    public static void logEvent(String name, AnalyticsLogger analytics) {
        analytics.handleEvent(new CyteriaEvent.Builder().setName(name).build());
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void logError(String message, String detail, String tag) {
        Log.e(tag, message + detail);
    }
}
