/*
 * A final collector typed over Object, so the same collector type fits a flow of any element type.
 */
package flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.coroutines.Continuation;
import util.result.UnitResult;

public final class NoOpCollector implements FlowCollector<Object> {
    @Override
    @Nullable
    public final Object emit(@Nullable Object value, @NotNull Continuation<? super UnitResult> continuation) {
        throw null;
    }
}
