/*
 * Declares what a host supplies: screen size, the Loop, a Pausable listener, and posting of
 * runnables.
 */
package engine;

import display.ScreenSize;

public interface Host {

    ScreenSize getDisplay();

    Loop getLoop();

    void setListener(Pausable listener);

    void post(Runnable runnable);

}
