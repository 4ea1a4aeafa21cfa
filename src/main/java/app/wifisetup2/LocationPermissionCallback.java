/*
 * Listener for the permission-denied dialog shown after request 224 fails. onExit leaves through
 * returnToPrevious; onRetry asks again for fine and coarse location with code 224, so the result
 * returns to EnterSsidFragment.onRequestPermissionsResult, which may show this dialog again.
 */
package app.wifisetup2;

import app.wifisetup.alerts.LocationPermissionDialogs;

public final class LocationPermissionCallback implements LocationPermissionDialogs.PermissionDeniedListener {

    ///region Members >>Fields
    public final EnterSsidFragment fragment;
    ///endregion


    ///region Constructors
    public LocationPermissionCallback(EnterSsidFragment enterSsidFragment) {
        this.fragment = enterSsidFragment;
    }
    ///endregion


    ///region Overrides >>LocationPermissionDialogs.PermissionDeniedListener
    @Override
    public final void onExit() {
        this.fragment.presenter.returnToPrevious();
    }


    @Override
    public final void onRetry() {
        EnterSsidFragment enterSsidFragment = this.fragment;

        String[] strArr = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

        enterSsidFragment.requestPermissions(strArr, 224);
    }
    ///endregion
}
