/*
 * Handles exit from the location settings dialog by having the fragment's presenter navigate back,
 * which the shown implementation does by finishing the activity.
 */
package app.qrscan;

import app.wifisetup.alerts.LocationPermissionDialogs;

public final class LocationRationaleListener implements LocationPermissionDialogs.RationaleListener {
  public final QrScannerFragment fragment;

  public LocationRationaleListener(QrScannerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onExit() {
    fragment.presenter.navigateBack();
  }
}
