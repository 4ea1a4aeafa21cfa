/*
 * Reacts to the location-permission-denied dialog. Exit has the fragment's presenter navigate
 * back, and retry asks again for fine location with request code 224, which the fragment's
 * onRequestPermissionsResult handles.
 */
package app.qrscan;

import android.Manifest;

import app.wifisetup.alerts.LocationPermissionDialogs;

public final class LocationPermissionListener2 implements LocationPermissionDialogs.PermissionDeniedListener {
  public final QrScannerFragment fragment;

  public LocationPermissionListener2(QrScannerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onExit() {
    fragment.presenter.navigateBack();
  }

  @Override
  public final void onRetry() {
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    fragment.requestPermissions(permissions, 224);
  }
}
