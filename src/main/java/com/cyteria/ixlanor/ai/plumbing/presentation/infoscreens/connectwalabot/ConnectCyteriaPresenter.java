package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

/**
 * Contract for the connect screen. The presenter reacts to the Cyteria connection, and the view
 * only exposes the recordings upload button.
 */
public interface ConnectCyteriaPresenter extends MVPPresenter<ConnectCyteriaPresenter.ReconnectCyteriaView> {
    void handleCyteriaConnection();

    void stopListeningForCyteriaConnection();

    void openRecordingsScreen();

    void getSupport();

    interface ReconnectCyteriaView extends MVPView<ConnectCyteriaPresenter> {
        void enableUploadRecordingButton();
    }
}
