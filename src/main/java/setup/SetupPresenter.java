/*
 * Operations the setup pages call on their shared presenter, including screen tracking and the
 * connect and unregister pair.
 */
package setup;

import app.base.Presenter;

public interface SetupPresenter extends Presenter<Object> {
    void startCyteria();

    void stopCyteria();

    void trackScreen(String title);

    void unregister();

    void connect();
}
