/*
 * Sends NoLightDialog's two outcomes to the disconnected fragment's presenter: continuing retries
 * the connection and dismissing closes the view. The presenter is read at the moment of each call,
 * so it must be set by then.
 */
package app.wifisetup;

import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

public final class DisconnectedDialogListener implements NoLightDialog.NoLightDialogListener {
    public final CyteriaDisconnectedFragment fragment;

    public DisconnectedDialogListener(CyteriaDisconnectedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContinue() {
        fragment.presenter.retryConnection();
    }

    @Override
    public void onDismiss() {
        fragment.presenter.closeView();
    }
}
