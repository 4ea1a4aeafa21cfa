package app.concurrent;

import core.UnitResult;

import dispatch.Resumable;
import dispatch.ResumableImpl;

public final class ResumeRunnable implements Runnable {
    public final Resumable dispatcher;
    public final HandlerContext task;

    public ResumeRunnable(ResumableImpl dispatcher, HandlerContext task) {
        this.dispatcher=dispatcher;
        this.task=task;
    }

    @Override
    public void run() {
        // Resumes with the unit result undispatched, so the waiting code continues on this thread
        // rather than being posted again.
        dispatcher.resumeUndispatched(task, UnitResult.INSTANCE);
    }
}
