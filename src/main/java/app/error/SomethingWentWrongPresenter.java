/*
 * Pairs the error dialog with its presenter: the presenter receives clicks and lifecycle events
 * and drives the nested view through its show, hide and close calls.
 */
package app.error;

import app.base.MvpView;
import app.base.Presenter;

public interface SomethingWentWrongPresenter extends Presenter<SomethingWentWrongPresenter.SomethingWentWrongView> {

    void onClose();

    void onZoomStep2();

    void onSupport();

    void onZoomStep3();

    void onPause();

    void onResume();

    interface SomethingWentWrongView extends MvpView<SomethingWentWrongPresenter> {
        void showDisconnectedError(int connectionState);

        void closeDialog();

        void playHideAnimation();

        void showWrongStep2();

        void showWrongStep1();
    }
}
