/*
 * Receiver side of a flow: emit takes one value plus a continuation and returns an Object or null.
 */
package flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.coroutines.Continuation;
import util.result.UnitResult;

public interface FlowCollector<T> {
    @Nullable
    Object emit(T value, @NotNull Continuation<? super UnitResult> completion);
}
