package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base for the settings classes: opens the named SharedPreferences file once in private mode (0)
 * and exposes it to subclasses.
 */
public class PreferencesStore {
    public final SharedPreferences preferences;

    public PreferencesStore(Context context, String str) {
        this.preferences = context.getSharedPreferences(str, 0);
    }
}
