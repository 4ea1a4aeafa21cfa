/*
 * A channel flow that keeps a producer block, which is called with a flow collector and a
 * continuation.
 */
package flow;

import org.jetbrains.annotations.NotNull;

import blocks.FlowBlock;
import util.coroutines.Continuation;
import util.functions.TwoArgFunction;
import util.result.UnitResult;

public final class ProducerFlow<T> extends ChannelFlow<T> {
    @NotNull
    public final TwoArgFunction<FlowCollector<? super T>, Continuation<? super UnitResult>, Object> block;

    public ProducerFlow(@NotNull FlowBlock block) {
        // The cast requires the given FlowBlock to be a TwoArgFunction at runtime; otherwise
        // construction fails with ClassCastException.
        this.block = (TwoArgFunction<FlowCollector<? super T>, Continuation<? super UnitResult>, Object>) (TwoArgFunction) block;
    }
}
