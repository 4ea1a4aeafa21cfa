/*
 * Declares start/stop, pause/resume, and separate update and render steps for a loop; no call
 * order is enforced here.
 */
package engine;

public interface Loop {
    void start();

    void stop();

    void update();

    void render();

    void pause();

    void resume();
}
