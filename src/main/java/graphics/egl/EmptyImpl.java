/*
 * Declares no members, taking only what EglCallback itself provides.
 */
package graphics.egl;

public final class EmptyImpl implements EglCallback {
}
