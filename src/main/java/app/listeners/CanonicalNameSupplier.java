/*
 * Supplies a class name string on demand: get() returns the canonical name of
 * SupportDialogFragment whether value is 0, 1, 2, 3 or any other number, so the constructor
 * argument never changes the result.
 */
package app.listeners;

import java.util.function.Supplier;

import app.support.SupportDialogFragment;

public final class CanonicalNameSupplier implements Supplier {

    public final int value;

    public CanonicalNameSupplier(int arg1) {
        super();
        this.value = arg1;
    }

    @Override
    public  Object get() {
        switch(value){
            case 0: {
                return SupportDialogFragment.class.getCanonicalName();
            }
            case 1: {

                return  SupportDialogFragment.class.getCanonicalName();
            }

            case 2: {
                return  SupportDialogFragment.class.getCanonicalName();
            }

            case 3:{
                return  SupportDialogFragment.class.getCanonicalName();
            }

        }
        return  SupportDialogFragment.class.getCanonicalName();
    }
}
