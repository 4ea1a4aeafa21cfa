/*
 * Contract between the not-supported presenter, which the fragment pauses and resumes, and its
 * Host, which the presenter can close.
 */
package unsupported;

import app.base.MvpView;
import app.base.Presenter;

public interface NotSupportedView extends Presenter<NotSupportedView.Host> {

    interface Host extends MvpView<NotSupportedView> {
        void close();
    }

    void pause();

    void resume();

}
