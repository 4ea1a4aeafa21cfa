/*
 * Consumes nothing, so the view keeps its normal touch handling, scrolling included.
 */
package app.support;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
