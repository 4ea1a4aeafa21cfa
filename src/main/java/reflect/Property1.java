package reflect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import functions.OneArgFunction;

/**
 * Property read through one receiver. get and the getter both take that receiver.
 */
public interface Property1<T, V> extends Property<V>, OneArgFunction<T, V> {
   V get(T receiver);

   @Nullable
   Object getDelegate(T receiver);

   @NotNull
   Getter<T, V> getGetter();

   public interface Getter<T, V> extends Accessor<V>, OneArgFunction<T, V> {
   }
}
