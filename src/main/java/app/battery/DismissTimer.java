/*
 * Owns a java.util.Timer created at construction and a slot for a DismissTask. When such a task
 * runs on the timer's background thread, it casts the listener to ScanPresenter and calls
 * onTimeout on its view. With a null listener the run does nothing.
 */
package app.battery;

import androidx.annotation.Nullable;

import app.scanner.ScanPresenter;

import java.util.Timer;
import java.util.TimerTask;

public final class DismissTimer {
    public final Timer timer;
    public DismissTask task;

    @Nullable
    public final TimeoutListener listener;

    public DismissTimer(@Nullable TimeoutListener listener) {
        this.listener = listener;
        this.timer = new Timer();
    }

    public final class DismissTask extends TimerTask {
        @Override
        public final void run() {
            if (DismissTimer.this.listener!=null) {
                ((ScanPresenter) DismissTimer.this.listener).view.onTimeout();
            }
        }
    }

    public interface TimeoutListener {
    }
}
