/*
 * Suspension state for FlowKt.emitAllImpl, which sends values from a receive channel to a flow
 * collector. Public fields keep the collector, channel, iterator, consume flag, last result and
 * label, and invokeSuspend re-enters emitAllImpl with this object as its continuation.
 */
package flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import channels.ChannelIterator;
import channels.ReceiveChannel;
import util.coroutines.Continuation;
import util.coroutines.internal.ContinuationImpl;
import util.coroutines.internal.DebugMetadata;

/* compiled from: Channels.kt */
@DebugMetadata(c = "kotlinx.coroutines.flow.FlowKt__ChannelsKt", f = "Channels.kt", l = {36, 37}, m = "emitAllImpl$FlowKt__ChannelsKt")
public final class EmitAllContinuation<T> extends ContinuationImpl {
    public FlowCollector collector;
    public ReceiveChannel channel;
    public ChannelIterator iterator;
    public boolean consume;
    public Object result;
    public int label;

    public EmitAllContinuation() {
        super(null);
        throw null;
    }

    public EmitAllContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        // Records the resumed value and sets the top bit of label before calling back. Every
        // argument except this continuation is passed as null or false.
        this.result = result;
        this.label |= 0x80000000;
        return FlowKt.emitAllImpl(null, null, false, this);
    }
}
