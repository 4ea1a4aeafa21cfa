/*
 * Presenter behind EnterSsidFragment. ID checks go to CyteriaIdValidator's static validate,
 * permission state to LocationStateMonitor and AppSettings, and tracked actions become
 * CyteriaEvents sent to AnalyticsLogger. Leaving the screen and starting pairing go through the
 * flow cast to SetupPresenter; the constructor accepts only a SetupPresenter, so those casts hold.
 */
package app.wifisetup2;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsLogger;
import app.carrier.CarrierInfo;
import app.base.BasePresenter;
import app.listeners.ConnectionManager;
import app.settings.prefs.AppSettings;
import app.ui.fragment.SetupPresenter;
import app.wifisetup.alerts.LocationStateMonitor;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

public final class EnterSsidPresenter extends BasePresenter<Object> implements EnterSsidActions {

    ///region Members >>Fields
    public final AnalyticsLogger analytics;
    public final CarrierInfo connectionInfo;
    public final AppSettings settings;
    public final ConnectionManager flow;
    public final LocationStateMonitor locationHelper;
    public final CyteriaIdValidator validator;
    ///endregion


    ///region Constructors
    public EnterSsidPresenter(EnterSsidFragment enterSsidFragment,
                              SetupPresenter connectionFlow,
                              AppSettings preferences,
                              CarrierInfo carrierInfo,
                              LocationStateMonitor locationHelper,
                              AnalyticsLogger analyticsLogger) {

        // The fragment becomes the base presenter's view; the validator is created here, while the
        // other collaborators are handed in, as PreEnterSsidPresenter.openSsidEntry does from its
        // flow.
        super(enterSsidFragment);
        this.flow = connectionFlow;
        this.validator = new CyteriaIdValidator();
        this.settings = preferences;
        this.connectionInfo = carrierInfo;
        this.locationHelper = locationHelper;
        this.analytics = analyticsLogger;
    }
    ///endregion


    ///region Overrides >>EnterSsidActions
    @Override
    public boolean isIdLengthValid(String id) {
        validator.getClass();
        // Only the length is checked, so "12a456789" enables OK and is rejected later by
        // validateCyteriaId as ILLEGAL_CHARS.
        return id.length() == 9;
    }


    /**
     * GoBackCallback and LocationPermissionCallback both end here when the user leaves from a
     * permission dialog.
     */
    @Override
    public void returnToPrevious() {
        ((SetupPresenter) flow).finishActivity();
    }


    @Override
    public boolean hasLocationPermissionDenied(FragmentActivity activity) {
        locationHelper.getClass();
        return LocationStateMonitor.hasLocationPermissionDenied(activity);
    }


    @Override
    public void recordLocationPermissionRequest() {
        // EnterSsidFragment calls this for every result of permission request 224.
        settings.requestLocationPermission();
    }


    @Override
    public boolean hasRequestedLocationPermission() {
        // False until the preference has been stored, so the first OK click with the permission
        // denied takes the rationale dialog branch.
        return settings.preferences.getBoolean("PREFS_REQUESTED_LOCATION_PERMISSION", false);
    }


    @Override
    public CyteriaIdValidator.ValidationResult validateCyteriaId(String id) {
        validator.getClass();
        return CyteriaIdValidator.validate(id);
    }


    @Override
    public void reportBadCyteriaId(String userInput, String str2) {
        // The error extra is message text the fragment already resolved, not a resource id.
        CyteriaEvent event = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_BadCyteriaID")
                .addExtra("userInput", userInput)
                .addExtra("error", str2)
                .build();

        analytics.handleEvent(event);
    }


    @Override
    public void connectToNetwork(String id) {
        // Three events are logged in order before pairing starts. id already carries the
        // "Cyteria_" prefix.
        String carrierName = connectionInfo.getCarrierName();

        CyteriaEvent event = new CyteriaEvent.Builder()
                .setName("onInternetConnection")
                .addExtra("sim_exists", connectionInfo.isSimPresent())
                .addExtra("source", connectionInfo.getNetworkSource().title)
                .addExtra("carrier", carrierName)
                .build();

        analytics.handleEvent(event);

        event = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_ConnectWithCyteriaID")
                .build();

        analytics.handleEvent(event);

        // ConnectString holds the prefixed ID, e.g. "Cyteria_123456789", and ConnectMethod is
        // always "Manual" from this screen.
        event = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_ConnectAttempt")
                .addExtra("ConnectMethod", "Manual")
                .addExtra("ConnectString", id)
                .build();

        analytics.handleEvent(event);

        ((SetupPresenter) flow).checkPermissionsAndPair(id);
    }
    ///endregion
}
