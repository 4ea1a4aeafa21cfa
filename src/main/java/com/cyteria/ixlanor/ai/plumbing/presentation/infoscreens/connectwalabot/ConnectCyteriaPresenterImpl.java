package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.ui.fragment.SetupPresenter;

/**
 * Waits for a Cyteria connection, then hands over to the setup flow, which goes on to the scanner.
 */
public class ConnectCyteriaPresenterImpl extends BaseMVPPresenter<ConnectCyteriaPresenter.ReconnectCyteriaView> implements ConnectCyteriaPresenter, CyteriaStateListener {

    private final SetupPresenter _navigator;
    private final UserService _userService;
    private final CyteriaManager2 _cyteriaWrapper;


    public ConnectCyteriaPresenterImpl(ReconnectCyteriaView mvpView, CyteriaManager cyteriaWrapper, UserService userService, SetupPresenter navigator) {
        super(mvpView);
        _cyteriaWrapper = (CyteriaManager2) cyteriaWrapper;
        _navigator = navigator;
        _userService = userService;
    }

    @Override
    public void onStart() {
        super.onStart();
        handleCyteriaConnection();
        SignedInUser user = _userService.getSignedInUser();
        // Only signed-in users flagged as recorders get the recordings upload button. A null user
        // gets none.
        if (user != null && user.isRecorder()) {
            getMvpView().enableUploadRecordingButton();
        }
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {

    }

    @Override
    public void onCyteriaConnected() {
        _navigator.onConnectionEstablished();
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        // Stops listening after a failure. Listening resumes only when handleCyteriaConnection
        // runs again, for example on the next resume.
        _cyteriaWrapper.removeStateListener(this);
    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {

    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {

    }

    @Override
    public void handleCyteriaConnection() {
        // If a Cyteria is already connected, navigate at once. Otherwise, register as a listener
        // and let onCyteriaConnected do the same navigation.
        if (_cyteriaWrapper.isDeviceConnected()) {
            _navigator.onConnectionEstablished();
        } else {
            _cyteriaWrapper.addStateListener(this);
        }
    }

    @Override
    public void stopListeningForCyteriaConnection() {
        _cyteriaWrapper.removeStateListener(this);
    }

    @Override
    public void openRecordingsScreen() {
        _navigator.openRecordings();
    }

    @Override
    public void getSupport() {
        _navigator.showInfoDialog(null, "Connect Cyteria Screen");
    }
}
