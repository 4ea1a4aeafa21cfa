package app.listeners;

import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;

import app.ui.fragment.ScreenOption;

/**
 * MainActivity's connection state holder: hands Cyteria connection errors to the main flow of the
 * activity it is bound to. Wi-Fi errors go to the setup screen, which pairs again or shows its own
 * error page; other errors show the connection error dialog.
 */
public final class MainViewModel {
    public MainActivity activity;

    public void bind(MainActivity activity) {
        this.activity = activity;
    }

    public void onConnectionError(CyteriaConnectionError error) {
        MainFlowController controller = activity == null ? null : activity.controller;
        if (controller == null) {
            return;
        }
        int code = error.getErrorCode();
        if (code <= CyteriaConnectionError.ERROR_WIRELESS_CONNECTION_FAILED && code != CyteriaConnectionError.ERROR_NATIVE_LIB_TRIGGER_ERROR) {
            controller.showSetupScreen(ScreenOption.CYTERIA_WIRELESS_ERROR, null, error);
        } else {
            controller.showConnectionError(error);
        }
    }
}
