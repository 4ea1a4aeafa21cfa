package reflect;

import org.jetbrains.annotations.NotNull;

import functions.TwoArgFunction;

/**
 * Property with two receivers, also usable as a two-argument function.
 */
public interface Property2<D, E, V> extends Property<V>, TwoArgFunction<D, E, V> {
   @NotNull
   void getGetter();
}
