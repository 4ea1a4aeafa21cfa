/*
 * Exit listener for the location-settings dialog that sends the user back through the fragment
 * presenter's returnToPrevious. EnterSsidFragment passes variant 0 from the OK click and 1 after a
 * denied permission request; both switch branches make the same call, so the variant does not
 * change the outcome.
 */
package app.wifisetup2;

import app.wifisetup.alerts.LocationPermissionDialogs;

public final class GoBackCallback implements LocationPermissionDialogs.RationaleListener {

    ///region Members >>Fields
    public final EnterSsidFragment fragment;
    public final int variant;
    ///endregion


    ///region Constructors
    public GoBackCallback(EnterSsidFragment enterSsidFragment, int i) {
        variant = i;
        this.fragment = enterSsidFragment;
    }
    ///endregion


    ///region Overrides >>LocationPermissionDialogs.RationaleListener
    @Override
    public final void onExit() {
        int i = variant;
        EnterSsidFragment enterSsidFragment = this.fragment;
        switch (i) {
            case 0:
                enterSsidFragment.presenter.returnToPrevious();
                return;
            default:
                enterSsidFragment.presenter.returnToPrevious();
                return;
        }
    }
    ///endregion
}
