/*
 * Handles the two choices in the dialog shown after a denial that still allows a rationale. Exit
 * calls the presenter's startSetup. Retry asks again for fine and coarse location.
 */
package app.wifisetup.reconnect;

import app.wifisetup.alerts.LocationPermissionDialogs;

public final class LocationPermissionListener implements LocationPermissionDialogs.PermissionDeniedListener {
  public final WifiReconnectSetupFragment fragment;

  public LocationPermissionListener(final WifiReconnectSetupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onExit() {
    this.fragment.presenter.startSetup();
  }

  @Override
  public final void onRetry() {
    // Request code 224 is the only code onRequestPermissionsResult acts on, so this answer comes
    // back into that same handler.
    this.fragment.requestPermissions(new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" }, 224);
  }
}
