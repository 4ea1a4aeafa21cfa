/*
 * Defines the contract between the support summary screen and its presenter. The presenter methods
 * are user actions that the view forwards. The nested SupportSummaryView lists the data the
 * presenter can read from the view and the dialogs and states it can show.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.content.Intent;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

import java.util.LinkedHashMap;

public interface SupportSummaryPresenter extends MVPPresenter<SupportSummaryPresenter.SupportSummaryView> {

    void onSend();

    void onExit();

    void setRecorderName(String recorderName);

    void updateUserEmail(String email);

    void enableUserDebugSettings();

    void signInWithGoogle(Intent data);

    /**
     * The recently-sent confirmation's Yes button calls this directly, bypassing onSend, which the
     * send button calls.
     */
    void sendSupportEmail();

    interface SupportSummaryView extends MVPView<SupportSummaryPresenter> {

        String getDescription();

        void showEmailRecentlySentDialog();

        void showUpdateProgressDialog();

        void showSucceededDialog();

        void showFailedDialog();

        void showNotRegisteredPostSendingDialog();

        void showSendingProgressDialog();

        void dismissSendingProgressDialog();

        void showSendingFailedDialog();

        boolean isNetworkAvailable();

        void showProgressDialog();

        void dismissProgressDialog();

        void showSignInFailedMessage();

        void showRecorderMessage(boolean isRecorderByLocation);

        void showPreGoogleSigninDialog();

        void setProblemDescription(String description);

        void showRegisteredUserLayouts(boolean show);

        void setUserRegistered(boolean userRegistered);

        void updateDeviceData(LinkedHashMap<String, String> deviceData);

        void setUserEmail(String userEmail);
    }
}
