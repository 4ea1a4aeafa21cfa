package app.util;

import android.view.View;

/**
 * Pager helpers.
 */
public final class ViewPagerUtils {

    private ViewPagerUtils() {
    }

    /**
     * Runs the task on the view's UI thread once the view has been laid out (posted to its message
     * queue).
     */
    public static void scheduleOnView(View view, Runnable task) {
        view.post(task);
    }
}
