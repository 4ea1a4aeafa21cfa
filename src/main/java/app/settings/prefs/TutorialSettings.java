/*
 * Reads tutorial timing values from the given preferences file. The center-area range is cached
 * after its first read, while the skip delay is read fresh on each call.
 */
package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.concurrent.TimeUnit;

public final class TutorialSettings extends PreferencesStore {
    public static final TimeUnit DEFAULT_SKIP_UNIT = TimeUnit.DAYS;
    public Integer cachedSkipValue;
    public Long cachedSkipTime;
    public Float cachedFloat;
    public Float centerAreaVisibilityRange;
    public Float secondCachedFloat;
    public Float thirdCachedFloat;
    public Float fourthCachedFloat;
    public Long cachedLong;

    public final Pair<Long, TimeUnit> getSkipButtonDelay() {
        SharedPreferences preferences = this.preferences;
        // Without stored values, the delay is 30 days. The unit is stored by enum name, and
        // TimeUnit.valueOf throws IllegalArgumentException for an unknown name.
        return new Pair<>(Long.valueOf(preferences.getLong("PREF_SKIP_BUTTON_TIME_VALUE", 30)), TimeUnit.valueOf(preferences.getString("PREF_SKIP_BUTTON_TIME_UNIT", DEFAULT_SKIP_UNIT.name())));
    }

    public final Float getCenterAreaVisibilityRange() {
        if (this.centerAreaVisibilityRange == null) {
            // Defaults to 0.6; the first value read is kept for this instance's lifetime.
            this.centerAreaVisibilityRange = Float.valueOf(this.preferences.getFloat("STUD_CENTER_AREA_VISIBILITY_RANGE_FROM_CENTER", 0.6f));
        }
        return this.centerAreaVisibilityRange;
    }

    public TutorialSettings(Context context, String str) {
        super(context, str);
    }
}
