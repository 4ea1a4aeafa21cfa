package app.concurrent;

import org.jetbrains.annotations.NotNull;

import context.ExecutionContext;
import dispatch.DelayDefaults;
import dispatch.DelaySupport;
import dispatch.Disposable;
import dispatch.MainDispatcher;
import dispatch.TimeoutTask;

public abstract class DelayedDispatcher extends MainDispatcher implements DelaySupport {
    @Override
    @NotNull
    public Disposable invokeOnTimeout(long timeMillis, @NotNull TimeoutTask block, @NotNull ExecutionContext context) {
        // Timeouts are not scheduled by this dispatcher but handed to DelayDefaults.DELAY. Callers
        // get that implementation's Disposable to cancel them.
        return DelayDefaults.DELAY.invokeOnTimeout(timeMillis, block, context);
    }
}
