/*
 * A Supplier that calls one of two static Striped factories with a stored int on each get.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class l_2
        implements Supplier {
    public final int a;
    public final int b;

    /**
     * The second argument picks the branch and the first is the value passed on: 0 calls
     * Striped.c, and any other kind calls Striped.a.
     */
    public l_2(int n, int value) {
        this.a = value;
        this.b = n;
    }

    // Supplies from one of two Striped factories by kind.
    @Override
    public final Object get() {
        switch (this.a) {
            default: {
                int n = this.b;
                return Striped.a(n);
            }
            case 0:
        }
        int n2 = this.b;
        return Striped.c(n2);
    }
}
