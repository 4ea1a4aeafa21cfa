/*
 * Coroutine exception handler that, only on Android API levels 26 and 27, passes each exception to
 * the handler returned by Thread's getUncaughtExceptionPreHandler, which it finds by reflection.
 * The Method is looked up once and cached in _preHandler. On every other API level handleException
 * does nothing.
 */
package app.concurrent;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ReflectiveExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Starts as this, which marks that no lookup has run yet. Afterwards it holds the found Method
     * or null, so a failed lookup is never retried.
     */
    @Nullable
    private volatile Object _preHandler = this;

    public ReflectiveExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method method;
            resolved:
            {
                Object cached = this._preHandler;
                // Any value other than the marker is a finished lookup, which may be null.
                if (cached != this) {
                    method = (Method) cached;
                } else {
                    accessible:
                    {
                        try {
                            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler",new Class[0]);
                            // Only a public static method is kept, since invoke passes null as the
                            // target. Anything else, or a lookup that throws, caches null.
                            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                                break accessible;
                            }

                            method = null;
                        } catch (Throwable ignored) {
                            method = null;
                        }

                        this._preHandler = method;
                        // Skips the second store, which is reached only when the method passed the
                        // check.
                        break resolved;
                    }

                    this._preHandler = method;
                }
            }

            if(method!=null) {
                // Reflection failures from invoke propagate, wrapped: the interface declares no
                // checked exceptions.
                Object result;
                try {
                    result = method.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                // A result that is not an UncaughtExceptionHandler, including null, is dropped and
                // the exception is not passed on.
                Thread.UncaughtExceptionHandler handler = (Thread.UncaughtExceptionHandler) (result instanceof Thread.UncaughtExceptionHandler ? result : null);
                if (handler != null) {
                    handler.uncaughtException(Thread.currentThread(), exception);
                }
            }
        }

    }
}
