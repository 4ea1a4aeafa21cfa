/*
 * Passes every touch to the page's touchListener and always returns true, consuming the event
 * whatever that listener returns.
 */
package app.scanner;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener {
    public final ResultsFragment owner;

    public TouchForwarder(ResultsFragment resultsFragment) {
        this.owner = resultsFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.owner.touchListener.onTouch(view, motionEvent);
        return true;
    }
}
