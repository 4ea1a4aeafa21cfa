/*
 * A flow slot whose _state field, reached through a static field updater, shows whether it is in
 * use. Null means free, and allocate moves it to FlowKt.EMPTY.
 */
package flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import flow.internal.FlowSlot;

public final class StateFlowSlot extends FlowSlot {
    @NotNull
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateFlowSlot.class, Object.class, "_state");
    @Nullable
    private volatile Object _state = null;

    @Override
    public final boolean allocate(Object allocator) {
        boolean allocated;
        // Example: a fresh slot holds null, so the first allocate sets EMPTY and returns true. A
        // second allocate returns false until reset clears the state back to null.
        if (stateUpdater.get(this) != null) {
            allocated = false;
        } else {
            stateUpdater.set(this, FlowKt.EMPTY);
            allocated = true;
        }
        return allocated;
    }

    public final void reset(StateFlowImpl owner) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = stateUpdater;
        atomicReferenceFieldUpdater.set(this, null);
    }
}
