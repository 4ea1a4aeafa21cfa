package app.support;

/**
 * Marks a support screen (the support form implements it); it declares no callbacks.
 */
public interface SupportCallbacks {
}
