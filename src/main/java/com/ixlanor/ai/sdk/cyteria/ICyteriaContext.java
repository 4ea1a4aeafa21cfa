/*
 * Runs, delays and cancels runnables on an execution context, and releases that context.
 */
package com.ixlanor.ai.sdk.cyteria;

public interface ICyteriaContext {
    void post(Runnable runnable);
    void schedule(Runnable runnable, long delayMillis);
    void cancelRunnable(Runnable runnable);
    void cleanup();
}
