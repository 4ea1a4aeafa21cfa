/*
 * Callable for a property's value, with const and lateinit flags and a nested Accessor type for
 * its getters.
 */
package reflect;

public interface Property<V> extends Callable<V> {
   boolean isConst();

   boolean isLateinit();

   public interface Accessor<V> extends FunctionRef<V> {
   }
}
