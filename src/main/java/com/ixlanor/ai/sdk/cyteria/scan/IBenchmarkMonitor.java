/*
 * Before and after hooks around trigger, result fetch and callback, plus an iteration-start hook,
 * for timing a scan loop.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

/**
 * Use for validating/testing Cyteria API performance
 */
public interface IBenchmarkMonitor {

    void onAfterCallback();

    void onAfterGetResult();

    void onAfterTrigger();

    void onBeforeCallback();

    void onBeforeGetResult();

    void onBeforeTrigger();

    void onIterationStarted();
}
