/*
 * Calls EnterSsidFragment makes on its presenter, EnterSsidPresenter: checking the ID, tracking
 * the location-permission state, reporting bad IDs to analytics, starting the connection and
 * leaving the screen.
 */
package app.wifisetup2;

import androidx.fragment.app.FragmentActivity;

import app.base.Presenter;

public interface EnterSsidActions extends Presenter<Object> {

    ///region Methods
    boolean isIdLengthValid(String id);

    CyteriaIdValidator.ValidationResult validateCyteriaId(String id);

    void connectToNetwork(String id);

    boolean hasLocationPermissionDenied(FragmentActivity activity);

    void recordLocationPermissionRequest();

    boolean hasRequestedLocationPermission();

    void reportBadCyteriaId(String id, String response);

    void returnToPrevious();
    ///endregion

}
