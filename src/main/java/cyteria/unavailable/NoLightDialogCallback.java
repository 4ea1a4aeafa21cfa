/*
 * Routes the NoLightDialog's two outcomes to the error screen's presenter: dismissing closes the
 * view and continuing retries the connection.
 */
package cyteria.unavailable;

import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

public final class NoLightDialogCallback implements NoLightDialog.NoLightDialogListener {

    public final CyteriaUnavailableFragment fragment;

    public NoLightDialogCallback(CyteriaUnavailableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.presenter.closeView();
    }

    @Override
    public void onContinue() {
        fragment.presenter.retryConnection();
    }
}
