/*
 * One-method contract: collect delivers this flow's values to the given collector and reports
 * through the completion continuation.
 */
package flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.coroutines.Continuation;
import util.result.UnitResult;

public interface Flow<T> {
    @Nullable
    Object collect(@NotNull FlowCollector<? super T> flowCollector, @NotNull Continuation<? super UnitResult> completion);
}
