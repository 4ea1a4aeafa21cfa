/*
 * Describes a callable declaration for reflection. It can be invoked with positional arguments or
 * with a map of arguments, and it exposes its parameters, return type, type parameters, visibility
 * and modifier flags.
 */
package reflect;

import java.util.List;
import java.util.Map;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Callable<R> extends KAnnotatedElement {
   R call(@NotNull Object... args);

   R callBy(@NotNull Map<Object, ? extends Object> args);

   @NotNull
   List<Object> getParameters();

   @NotNull
   KType getReturnType();

   @NotNull
   List<Object> getTypeParameters();

   @Nullable
   KVisibility getVisibility();

   boolean isAbstract();

   boolean isFinal();

   boolean isOpen();

   boolean isSuspend();
}
