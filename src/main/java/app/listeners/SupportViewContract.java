/*
 * Extends SupportView and nests an empty Listener marker interface.
 */
package app.listeners;

public interface SupportViewContract extends SupportView
{
    interface Listener {}
}
