/*
 * A Callable that is also a Kotlin Function, adding external, infix, inline and operator flags.
 */
package reflect;

import kotlin.Function;

public interface FunctionRef<R> extends Callable<R>, Function<R> {
   boolean isExternal();

   boolean isInfix();

   boolean isInline();

   boolean isOperator();

   @Override
   boolean isSuspend();
}
