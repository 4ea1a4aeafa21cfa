package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.somethingwentwrong;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

/**
 * Contract for the error dialog. Zoom-in requests and support go through the presenter, which also
 * watches for the Cyteria to reconnect.
 */
public interface SomethingWentWrongPresenter extends MVPPresenter<SomethingWentWrongPresenter.SomethingWentWrongView> {

    void handleCyteriaConnection();

    void stopListeningForCyteriaConnection();

    void showStep2ZoomIn();

    void showStep3ZoomIn();

    void closeZoomIn();

    void showContactUsScreen();

    /**
     * View side of the contract. setErrorStr takes a string resource id, not text.
     */
    interface SomethingWentWrongView extends MVPView<SomethingWentWrongPresenter> {
        void showStep2ZoomInView();

        void showStep3ZoomInView();

        void closeZoomInView();

        void dismissDialog();

        void setErrorStr(int errorStringResId);
    }
}
