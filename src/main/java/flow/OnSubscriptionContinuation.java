/*
 * Suspension state for SharedFlowImpl.onSubscription. Its fields hold the target flow, a scoped
 * collector, the last result and the label, while shared is fixed at construction.
 */
package flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import flow.internal.ScopedCollector;
import util.coroutines.Continuation;
import util.coroutines.internal.ContinuationImpl;
import util.coroutines.internal.DebugMetadata;

/* compiled from: Share.kt */
@DebugMetadata(c = "kotlinx.coroutines.flow.SubscribedFlowCollector", f = "Share.kt", l = {419, 423}, m = "onSubscription")
public final class OnSubscriptionContinuation extends ContinuationImpl {
    public int label;

    public SharedFlowImpl target;

    public ScopedCollector collector;

    public Object result;

    public final SharedFlowImpl<Object> shared;

    public OnSubscriptionContinuation(SharedFlowImpl<Object> sharedFlowImpl, Continuation<? super OnSubscriptionContinuation> completion) {
        super((Continuation) completion);
        this.shared = sharedFlowImpl;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        // Stores the resumed value and sets the top bit of label. It then re-enters onSubscription
        // on the same shared flow, with this object as its continuation.
        this.result = result;
        this.label |= 0x80000000;
        return this.shared.onSubscription(this);
    }
}
