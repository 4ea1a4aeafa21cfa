/*
 * Drives the settings view. On start it fills in the shortened app version, the device serial or
 * disconnected state, hides registration for registered users and enables debug settings for
 * recorder users. User actions are forwarded to SettingsNavigator or written to AppSettings. As
 * the registration callback, both outcomes go back one screen.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu;

import com.cyteria.ixlanor.ai.plumbing.presentation.IRegistrationNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

public class SettingsPresenterImpl extends BaseMVPPresenter<SettingsPresenter.SettingsView> implements SettingsPresenter, IRegistrationNavigator.RegistrationFinishedCallback {

    private final SettingsNavigator _navigator;
    private final ICyteriaWrapper _cyteriaWrapper;
    private final AppSettings _appSettings;
    private final UserService _userService;

    public SettingsPresenterImpl(SettingsPresenter.SettingsView view, AppSettings appSettings, ICyteriaWrapper cyteriaWrapper,
                                 UserService userService, SettingsNavigator navigator) {
        super(view);
        _navigator = navigator;
        _cyteriaWrapper = cyteriaWrapper;
        _appSettings = appSettings;
        _userService = userService;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Keeps only the text before the first underscore, so "2.3.1_beta" becomes "2.3.1". A
        // version with no underscore is kept whole.
        String appVersion = getMvpView().getAppVersion().split("_")[0];
        getMvpView().updateAppVersion(appVersion);

        if (_cyteriaWrapper.isConnected())
        {
            String serialId = _cyteriaWrapper.getDeviceId();
            // If the device is connected but reports no id, neither update is called, and the view
            // keeps whatever it showed before.
            if (serialId != null)
            {
                getMvpView().updateDeviceSerialId(serialId);
            }
        }
        else
        {
            getMvpView().updateDeviceDisconnected();
        }

        if (_appSettings.isUserRegistered()) {
            getMvpView().hideRegisterOption();
        }

        SignedInUser user = _userService.getSignedInUser();
        // A null signed-in user leaves debug settings disabled.
        if (user != null && user.isRecorder()) {
            getMvpView().enableDebugSettings();
        }
    }

    @Override
    public void openTutorials() {
        _navigator.openTutorials();
    }

    @Override
    public void openRecordingsScreen() {
        // Null is passed when no device is connected.
        String connectedDevice = _cyteriaWrapper.isConnected() ? _cyteriaWrapper.getDeviceId() : null;
        _navigator.openRecordings(connectedDevice);
    }

    @Override
    public void openDebugScreen() {
        _navigator.openDebugScreen();
    }

    @Override
    public void openWhatsTheDrill() {
        getMvpView().startWhatsTheDrillActivity();
    }

    @Override
    public void openRegistration() {
        // The navigator immediately calls onSkipRegistration on this callback, so this returns to
        // the previous screen.
        _navigator.openRegistrationScreen(this, true);
    }

    @Override
    public void openHelp() {
        // The empty origin is recorded as "Settings Screen" by the navigator.
        _navigator.openSupportScreen("", null);
    }

    @Override
    public void openLegal()
    {
        _navigator.openLegal();
    }

    @Override
    public void changeUnitsSelection(Units units) {
        _appSettings.setUnits(units);
    }

    @Override
    public void enableCalibrationGuide(boolean enable) {
        _appSettings.enableCalibrationGuide(enable);
    }

    @Override
    public Units getSelectedUnits() {
        return _appSettings.getUnits();
    }

    @Override
    public boolean isCalibrationGuideEnabled() {
        return _appSettings.isCalibrationGuideEnabled();
    }

    @Override
    public String getSerialNumber()
    {
        return null;
    }

    @Override
    public void onRegister() {
        // Both registration outcomes pop one screen via the activity's back handling.
        _navigator.back();
    }

    @Override
    public void onSkipRegistration() {
        _navigator.back();
    }
}
