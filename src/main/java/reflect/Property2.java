/*
 * Property read with two receivers of types D and E. The property and its getter are both
 * two-argument Kotlin functions returning V.
 */
package reflect;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function2;

public interface Property2<D, E, V> extends Property<V>, Function2<D, E, V> {
   @NotNull
   Getter<D, E, V> getGetter();

   public interface Getter<D, E, V> extends Accessor<V>, Function2<D, E, V> {
   }
}
