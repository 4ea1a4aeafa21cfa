/*
 * Watches the device connection on behalf of the disconnected screen. It registers itself as a
 * state listener in the constructor and on each start call. A flag keeps it from being added twice
 * until stop is called. On connection, including one that already exists at registration time, it
 * asks the navigator to show the connected screen. When that screen is dismissed while still
 * connected, it closes the disconnected dialog. onStart reveals the upload button for a signed-in
 * recorder user.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.walabotdisconnected;

import android.content.DialogInterface;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

/**
 * Presenter for the cyteria disconnected screen.
 * Shows the connected screen once cyteria connects.
 */

public class CyteriaDisconnectedPresenterImpl
        extends BaseMVPPresenter<CyteriaDisconnectedPresenter.CyteriaDisconnectedView>
        implements CyteriaDisconnectedPresenter, CyteriaStateListener{


    private final ICyteriaWrapper _cyteriaWrapper;
    private final Navigator _navigator;
    private final UserService _userService;
    /**
     * True from startListeningForCyteriaConnection until stopListeningForCyteriaConnection. It
     * guards against registering this listener with the wrapper more than once.
     */
    private boolean _listening;

    public CyteriaDisconnectedPresenterImpl(CyteriaDisconnectedPresenter.CyteriaDisconnectedView view, ICyteriaWrapper cyteriaWrapper, UserService userService, Navigator navigator){
        super(view);
        _cyteriaWrapper = cyteriaWrapper;
        _navigator = navigator;
        _userService = userService;
        // Listening already begins in the constructor, so the view's first onResume call returns
        // early at the _listening check.
        startListeningForCyteriaConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        SignedInUser signedInUser = _userService.getSignedInUser();
        if(signedInUser != null && signedInUser.isRecorder()){
            getMvpView().enableUploadRecordingButton();
        }
    }

    @Override
    public void getSupport() {
        // The string passed tells the contact screen which screen the user came from.
        _navigator.showContactUsFragment("Cyteria Disconnected Screen");
    }

    @Override
    public void startListeningForCyteriaConnection() {
        if (_listening) {
            return;
        }
        _listening = true;
        _cyteriaWrapper.addCyteriaStateListener(this);
        // Checking after registering covers a connection made before the listener existed, which
        // would otherwise produce no callback.
        if (_cyteriaWrapper.isConnected()) {
            onCyteriaConnected();
        }
    }

    @Override
    public void stopListeningForCyteriaConnection() {
        _listening = false;
        _cyteriaWrapper.removeCyteriaStateListener(this);
    }

    @Override
    public void openRecordingsScreen() {
        _navigator.openSettingsRecordings();
    }

    @Override
    public void onCyteriaConnecting() {
    }

    @Override
    public void onCyteriaConnected() {
        // If the device disconnects again before the connected screen is dismissed, the check in
        // the listener fails and the disconnected dialog stays open.
        _navigator.showCyteriaConnectedFragment(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If cyteria is still connected, dismiss self.
                if (_cyteriaWrapper.isConnected()) {
                    getMvpView().dismissDialog();
                }
            }
        });
    }

    @Override
    public void onCyteriaDisconnected() {

    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {

    }

}
