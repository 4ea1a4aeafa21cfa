package app.concurrent;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class DelayedDispatcher extends MainCoroutineDispatcher implements Delay {
    @Override
    @NotNull
    public DisposableHandle invokeOnTimeout(long timeMillis, @NotNull Runnable block, @NotNull CoroutineContext context) {
        // Timeouts are not scheduled by this dispatcher but handed to the default Delay. Callers
        // get that implementation's DisposableHandle to cancel them.
        return DefaultExecutorKt.getDefaultDelay().invokeOnTimeout(timeMillis, block, context);
    }
}
