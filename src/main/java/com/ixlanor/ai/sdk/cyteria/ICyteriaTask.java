package com.ixlanor.ai.sdk.cyteria;

/**
 * Extends Runnable, so a task can also go straight to ICyteriaContext.post.
 */
public interface ICyteriaTask extends Runnable {
    void start(ICyteriaContext context);

    void stop();

    boolean isRunning();
}
