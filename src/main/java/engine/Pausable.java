/*
 * Declares stop, pause and resume callbacks; this is the type a Host accepts through setListener.
 */
package engine;

public interface Pausable {

    void stop();

    void pause();

    void resume();

}
