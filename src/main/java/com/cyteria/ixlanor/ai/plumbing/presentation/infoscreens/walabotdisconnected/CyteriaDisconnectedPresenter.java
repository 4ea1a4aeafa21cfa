/*
 * Contract between the disconnected dialog and its presenter. The view exposes closing itself and
 * revealing the upload-recordings button. The presenter handles the support and recordings
 * navigation, and starting and stopping connection listening, which the view ties to resume and
 * pause.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.walabotdisconnected;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

/**
 * MVP Presenter interface for the Disconnected Fragment.
 */

public interface CyteriaDisconnectedPresenter extends MVPPresenter<CyteriaDisconnectedPresenter.CyteriaDisconnectedView> {

    interface CyteriaDisconnectedView extends MVPView<CyteriaDisconnectedPresenter> {
        void dismissDialog();
        void enableUploadRecordingButton();
    }

    void getSupport();
    void startListeningForCyteriaConnection();
    void stopListeningForCyteriaConnection();
    void openRecordingsScreen();
}
