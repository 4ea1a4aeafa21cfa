package app.tutorials;

import androidx.annotation.StringRes;

/**
 * One tutorial video: its title string resource and its link (from remote config).
 */
public final class TutorialVideo {
    @StringRes
    public final int titleRes;
    public final String link;

    public TutorialVideo(@StringRes int titleRes, String link) {
        this.titleRes = titleRes;
        this.link = link;
    }
}
