/*
 * Contract between the support screen and its presenter. The presenter receives user actions
 * (next, back, the debug unlock, the sign-in result, a recorder name) and drives the view through
 * SupportView. The view supplies the description and app version values, and it displays data,
 * progress, sign-in prompts and recorder messages.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.content.Intent;

import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;

import java.util.LinkedHashMap;

public interface SupportPresenter extends MVPPresenter<SupportPresenter.SupportView> {

    /**
     * Request code the view uses to launch Google sign-in and checks again in onActivityResult.
     */
    int REQUEST_CODE_GOOGLE_SIGN_IN = 200;
    public static final String EXTRA_SUPPORT_DATA = "extra_support_data";
    public static final String EXTRA_LIST_DATA_TO_SHOW = "extra_list_data_to_show";
    public static final String EXTRA_CALLING_SCREEN = "CALLING_SCREEN";

    void onNext();

    void onBack();

    void enableUserDebugSettings();

    /**
     * Receives the result Intent returned by the sign-in activity, not the one that launched it.
     */
    void signInWithGoogle(Intent signInIntent);

    void setRecorderName(String recorderName);

    interface SupportView extends MVPView<SupportPresenter> {
        void updateDeviceData(LinkedHashMap<String, String> deviceData);

        String getDescription();

        void showProgressDialog();

        void dismissProgressDialog();

        void showSignInFailedMessage();

        void showRecorderMessage(boolean isRecorder);

        void showPreGoogleSigninDialog();

        String getAppVersion();

        String getAppVersionCode();
    }
}
