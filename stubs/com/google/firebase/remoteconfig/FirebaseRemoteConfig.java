/*
 * Stand-in for Firebase Remote Config (not served to this build). The values come from a local
 * file, remote_config.json (one flat JSON object of key to value) in the app's files folder, read
 * when the config is created and on every fetch; a fetch completes at once. A key that is not set
 * gives Remote Config's own defaults: "", 0, 0.0 and false.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class FirebaseRemoteConfig {
    public static final String FILE_NAME = "remote_config.json";
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
            instance.load();
        }
        return instance;
    }

    private synchronized boolean load() {
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return false;
        }
        try (FileReader reader = new FileReader(file)) {
            Map<String, Object> read = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            values.clear();
            if (read != null) {
                for (Map.Entry<String, Object> entry : read.entrySet()) {
                    Object value = entry.getValue();
                    // Gson reads every JSON number as a double; whole numbers keep their integer form.
                    if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
                        value = ((Double) value).longValue();
                    }
                    values.put(entry.getKey(), String.valueOf(value));
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Pre-v20 form: reads the file; its values are in use at once.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        load();
        return Tasks.forResult(null);
    }

    /**
     * Pre-v20 form: fetched values are already in use, so this tells whether there are any.
     */
    public synchronized boolean activateFetched() {
        return !values.isEmpty();
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(load());
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
