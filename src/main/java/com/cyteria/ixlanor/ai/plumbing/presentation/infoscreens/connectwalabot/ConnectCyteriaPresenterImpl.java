package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.connectwalabot;

import android.content.DialogInterface;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

/**
 * Waits for a Cyteria connection, then shows the connected dialog. Once that dialog is dismissed,
 * it opens a new scanner.
 */
public class ConnectCyteriaPresenterImpl extends BaseMVPPresenter<ConnectCyteriaPresenter.ReconnectCyteriaView> implements ConnectCyteriaPresenter, CyteriaStateListener {

    private final Navigator _navigator;
    private final UserService _userService;
    private final ICyteriaWrapper _cyteriaWrapper;


    public ConnectCyteriaPresenterImpl(ReconnectCyteriaView mvpView, ICyteriaWrapper cyteriaWrapper, UserService userService, Navigator navigator) {
        super(mvpView);
        _cyteriaWrapper = cyteriaWrapper;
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
    public void onCyteriaConnecting() {

    }

    @Override
    public void onCyteriaConnected() {
        _navigator.showCyteriaConnectedFragment(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _navigator.openNewScannerFragment();
            }
        });
    }

    @Override
    public void onCyteriaDisconnected() {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        // Stops listening after a failure. Listening resumes only when handleCyteriaConnection
        // runs again, for example on the next resume.
        _cyteriaWrapper.removeCyteriaStateListener(this);
    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void handleCyteriaConnection() {
        // If a Cyteria is already connected, navigate at once. Otherwise, register as a listener
        // and let onCyteriaConnected do the same navigation.
        if (_cyteriaWrapper.isConnected()) {
            _navigator.showCyteriaConnectedFragment(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _navigator.openNewScannerFragment();
                }
            });
        } else {
            _cyteriaWrapper.addCyteriaStateListener(this);
        }
    }

    @Override
    public void stopListeningForCyteriaConnection() {
        _cyteriaWrapper.removeCyteriaStateListener(this);
    }

    @Override
    public void openRecordingsScreen() {
        _navigator.openSettingsRecordings();
    }

    @Override
    public void getSupport() {
        _navigator.showContactUsFragment("Connect Cyteria Screen");
    }
}
