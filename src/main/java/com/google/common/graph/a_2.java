/*
 * Wraps an owner and an int kind into a Function whose apply passes the input, together with that
 * owner, to one of three static helpers on AbstractBaseGraph$2.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class a_2
        implements Function {
    public final int a;
    public final AbstractBaseGraph$2 b;

    /**
     * The owner comes first and the kind second, even though the kind is stored in a.
     */
    public a_2(AbstractBaseGraph$2 owner, int value) {
        this.a = value;
        this.b = owner;
    }

    // Picks one of the owner's mapping helpers by kind.
    @Override
    public final Object apply(Object input) {
        // Kind 0 falls out of the switch to a, kind 1 goes to b, and every other value, such as 2
        // or -1, takes the default to d.
        switch (this.a) {
            default: {
                return AbstractBaseGraph$2.d(this.b, input);
            }
            case 1: {
                return AbstractBaseGraph$2.b(this.b, input);
            }
            case 0:
        }
        return AbstractBaseGraph$2.a(this.b, input);
    }
}
