/*
 * A buffered flow whose elements come from a stored producer block, which is called with a
 * producer scope and a continuation. The context, capacity and overflow policy are passed straight
 * to BufferedFlow.
 */
package flow;

import org.jetbrains.annotations.NotNull;

import channels.BufferOverflow;
import channels.ProducerScope;
import flow.internal.BufferedFlow;
import util.coroutines.Continuation;
import util.coroutines.CoroutineContext;
import util.functions.TwoArgFunction;
import util.result.UnitResult;

public class BlockFlow<T> extends BufferedFlow<T> {
    @NotNull
    public final TwoArgFunction<ProducerScope<? super T>, Continuation<? super UnitResult>, Object> block;

    public BlockFlow(@NotNull TwoArgFunction<? super ProducerScope<? super T>, ? super Continuation<? super UnitResult>, ? extends Object> block2, @NotNull CoroutineContext context, int capacity, @NotNull BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        // The cast through raw TwoArgFunction only narrows the wildcard generics to the field's
        // type. It adds no runtime check beyond the type the parameter already requires.
        this.block = (TwoArgFunction<ProducerScope<? super T>, Continuation<? super UnitResult>, Object>) (TwoArgFunction) block2;
    }

    @Override
    @NotNull
    public final java.lang.String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
