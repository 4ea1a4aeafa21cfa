/*
 * Resumes the stored cancellable continuation with Unit when run. It passes the stored
 * HandlerContext to resumeUndispatched, so the continuation runs directly in the calling thread
 * instead of being dispatched again.
 */
package app.concurrent;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.android.HandlerContext;

public final class ResumeRunnable implements Runnable {
    public final CancellableContinuation dispatcher;
    public final HandlerContext task;

    public ResumeRunnable(CancellableContinuationImpl dispatcher, HandlerContext task) {
        this.dispatcher=dispatcher;
        this.task=task;
    }

    @Override
    public void run() {
        dispatcher.resumeUndispatched(task, Unit.INSTANCE);
    }
}
