/*
 * Property read from one receiver. get and the inherited Function1 take that receiver, getDelegate
 * may return null, and getGetter exposes the getter as a function of the same receiver.
 */
package reflect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;

public interface Property1<T, V> extends Property<V>, Function1<T, V> {
   V get(T receiver);

   @Nullable
   Object getDelegate(T receiver);

   @NotNull
   Getter<T, V> getGetter();

   public interface Getter<T, V> extends Accessor<V>, Function1<T, V> {
   }
}
