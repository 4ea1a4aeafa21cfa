/*
 * Opens a named, app-private SharedPreferences store that subclasses read and write through
 * getPrefs, and lets other code subscribe to changes in it.
 */
package com.cyteria.ixlanor.ai.plumbing.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    private SharedPreferences _prefs;

    public Settings(Context context, String name) {
        _prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep its own reference or
     * callbacks can stop arriving.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        _prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        _prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected SharedPreferences getPrefs() {
        return _prefs;
    }
}
