/*
 * Exit callback for the app-settings dialog. The fragment passes id 0 from a denied permission
 * result and id 1 from ensureLocationPermission.
 */
package app.wifisetup.reconnect;

import app.wifisetup.alerts.LocationPermissionDialogs;

public final class StartSetupAction implements LocationPermissionDialogs.RationaleListener {
  public final int id;
  public final WifiReconnectSetupFragment fragment;

  public StartSetupAction(final WifiReconnectSetupFragment fragment, final int id) {
    this.id = id;
    this.fragment = fragment;
  }

  @Override
  public final void onExit() {
    // Both branches call startSetup, so the id does not change the outcome.
    switch (this.id) {
      case 0: {
        fragment.presenter.startSetup();
        return;
      }
      default: {
        fragment.presenter.startSetup();
        return;
      }
    }
  }
}
