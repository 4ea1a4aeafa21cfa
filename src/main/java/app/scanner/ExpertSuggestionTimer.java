/*
 * Holds a Timer and a TimerTask that, when run, may show the expert-images suggestion tooltip and
 * record in shared preferences how many times it was shown that day. The listener must be a
 * ScanPresenter, since the task casts it and reads the presenter's scan state, settings and view.
 */
package app.scanner;

import android.content.SharedPreferences;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.Timer;
import java.util.TimerTask;

import app.scan.ScanMode2;
import app.settings.prefs.AppSettings;

public final class ExpertSuggestionTimer {

    public Timer timer;
    public Listener listener;
    public SuggestionTask task;

    public interface Listener {
    }

    /**
     * Remembers the scan mode at the time it is created and acts only if that mode is still
     * current and its ordinal is 1. When scheduled on a Timer, run executes on the Timer's own
     * thread.
     */
    public final class SuggestionTask extends TimerTask {
        public final ScanMode2 expectedState;

        public SuggestionTask(ScanMode2 expectedState) {
            this.expectedState = expectedState;
        }

        @Override
        public final void run() {
            ScanPresenter presenter = (ScanPresenter) ExpertSuggestionTimer.this.listener;
            if (presenter.shouldShowExpertSuggestion()) {
                ScanMode2 currentType = presenter.scanState.scanMode;
                ScanMode2 expectedState = this.expectedState;
                if (expectedState == currentType && expectedState.ordinal() == 1) {
                    AppSettings preferences = presenter.appSettings;
                    long date = AppSettings.startOfDayMillis();
                    SharedPreferences prefs = preferences.preferences;
                    long lastSuggestionDate = prefs.getLong("PREFS_EXPERT_IMAGES_SUGGESTION_DATE", 0L);
                    int expertSuggestionCounter = 0;

                    // If the stored date is not before today's start, the stored count continues,
                    // so 2 becomes 3. An older or absent date restarts the count, so 1 is written.
                    if (date <= lastSuggestionDate) {
                        expertSuggestionCounter = prefs.getInt("PREFS_EXPERT_IMAGES_SUGGESTION_COUNTER", 0);
                    }

                    prefs.edit().putLong("PREFS_EXPERT_IMAGES_SUGGESTION_DATE", date).putInt("PREFS_EXPERT_IMAGES_SUGGESTION_COUNTER", expertSuggestionCounter + 1).apply();
                    presenter.expertSuggestionShown = true;
                    presenter.view.showTooltip(R.string.tooltip_images_suggestion_expert);
                }
            }
        }
    }
}
