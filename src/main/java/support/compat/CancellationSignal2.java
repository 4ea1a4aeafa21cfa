/*
 * cancel runs the listener outside the lock while inProgress is true. setOnCancelListener waits on
 * this object's monitor until that flag clears, so a listener that has been replaced cannot still
 * be running after the setter returns. Setting a listener after cancellation calls it right away
 * on the caller's thread.
 */
package support.compat;

/**
 * Tracks cancellation and notifies a single listener once cancelled.
 */
public final class CancellationSignal2 {
    private boolean cancelled;
    private OnCancelListener cancelListener;
    private boolean inProgress;

    public interface OnCancelListener {
        void onCancel();
    }

    public void cancel() {
        OnCancelListener listener;
        synchronized (this) {
            // Only the first cancel call gets past this check, so cancel invokes a listener at
            // most once.
            if (this.cancelled) {
                return;
            }

            this.cancelled = true;
            // The flag is raised before the lock is released so that a concurrent setter blocks
            // until onCancel finishes.
            this.inProgress = true;
            listener = this.cancelListener;
        }

        if (listener != null) {
            try {
                listener.onCancel();
            }
            finally {
                synchronized (this) {
                    this.inProgress = false;
                    this.notifyAll();
                }
            }
        } else {
            synchronized (this) {
                this.inProgress = false;
                this.notifyAll();
            }
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            // Wait for existing listener to be called to ensure that it won't race with
            // this method and be called after it returns
            while (this.inProgress) {
                try {
                    this.wait();
                } catch (InterruptedException ignored) {

                }
            }

            // Setting the same listener again does nothing and does not call it a second time.
            if (this.cancelListener == listener) {
                return;
            }

            this.cancelListener = listener;
            if (!this.cancelled || listener == null) {
                return;
            }
        }
        // Called outside the lock, like the call in cancel.
        listener.onCancel();
    }
}
