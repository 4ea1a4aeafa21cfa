/*
 * Routes the no-light dialog's outcomes back into the fragment. Continue runs the same permission
 * check as the last-device button, and dismiss opens the switch-device flow.
 */
package app.wifisetup.reconnect;

import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

public final class NoLightDialogListener implements NoLightDialog.NoLightDialogListener {
  public final WifiReconnectSetupFragment fragment;

  public NoLightDialogListener(final WifiReconnectSetupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onContinue() {
    fragment.ensureLocationPermission();
  }

  @Override
  public final void onDismiss() {
    this.fragment.presenter.switchCyteria();
  }
}
