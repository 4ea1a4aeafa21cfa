/*
 * Packs an int kind and two objects into a Runnable that, when run, casts the objects to the types
 * that kind expects and hands them to a static helper.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

public final class c_2
        implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public c_2(int value, Object object, Object object2) {
        this.a = value;
        this.b = object;
        this.c = object2;
    }

    // Runs one of two deferred actions by kind.
    @Override
    public final void run() {
        Object object;
        Object object2;
        // Kind 0 reads b as an AggregateFuture and c as an ImmutableCollection for
        // AggregateFuture.b. Every other kind reads them as a Supplier and a Runnable for
        // Callables.b. An object of the wrong type fails with ClassCastException only when run is
        // called.
        switch (this.a) {
            default: {
                object2 = (Supplier) this.b;
                object = (Runnable) this.c;
                Callables.b((Supplier) object2, (Runnable) object);
                return;
            }
            case 0:
        }
        object2 = (AggregateFuture) this.b;
        object = (ImmutableCollection) this.c;
        AggregateFuture.b((AggregateFuture) object2, (ImmutableCollection) object);
    }
}
