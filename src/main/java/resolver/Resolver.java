/*
 * Contract for turning a target object into a ResolvedValue within a ResolveContext.
 */
package resolver;

import org.jetbrains.annotations.NotNull;

import context.ResolveContext;
import values.ResolvedValue;

public interface Resolver<T, V> {
    ResolvedValue resolve(Object target, @NotNull ResolveContext context);
}
