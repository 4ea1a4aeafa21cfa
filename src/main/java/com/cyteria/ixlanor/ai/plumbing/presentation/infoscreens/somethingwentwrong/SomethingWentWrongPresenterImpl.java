/*
 * Presents a connection error. On start it pushes the error text to the view, zoom requests pass
 * straight through to the view, and the support action bundles the error's details for the contact
 * screen. While listening, a Cyteria connection shows the connected screen, and dismissing that
 * screen closes this dialog and opens the scanner.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.somethingwentwrong;

import android.content.DialogInterface;
import android.os.Bundle;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.presentation.Navigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

/**
 * Presents a Cyteria connection error and closes itself once a Cyteria connects.
 */
public class SomethingWentWrongPresenterImpl extends BaseMVPPresenter<SomethingWentWrongPresenter.SomethingWentWrongView> implements SomethingWentWrongPresenter, CyteriaStateListener {

    private final Navigator _navigator;
    private final CyteriaConnectionError _error;
    private final ICyteriaWrapper _cyteriaWrapper;
    /**
     * String resource id for the error text; -1 means no text is pushed to the view.
     */
    private final int _errorStringResID;

    public SomethingWentWrongPresenterImpl(SomethingWentWrongView mvpView, CyteriaConnectionError error, int errorStringResId, ICyteriaWrapper cyteriaWrapper, Navigator navigator) {
        super(mvpView);
        _error = error;
        _navigator = navigator;
        _cyteriaWrapper = cyteriaWrapper;
        _errorStringResID = errorStringResId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when no view is attached or when the id is the -1 value.
        if (getMvpView() != null && _errorStringResID != -1) {
            getMvpView().setErrorStr(_errorStringResID);
        }
    }

    @Override
    public void showContactUsScreen() {
        String nativeExtendedString = _error.getNativeExtendedString() != null ? _error.getNativeExtendedString() : null;
        int errorCode = _error.getErrorCode();
        String throwableMessage = _error.getThrowable() != null && _error.getThrowable().getMessage() != null ? _error.getThrowable().getMessage() : null;

        // Each detail goes into the bundle as a string. The error code becomes decimal text, so 42
        // becomes "42", and a missing throwable or message leaves THROWABLE_MESSAGE null.
        Bundle bundle = new Bundle();
        bundle.putString("EXTENDED_ERROR_STRING", nativeExtendedString);
        bundle.putString("ERROR_CODE", "" + errorCode);
        bundle.putString("THROWABLE_MESSAGE", throwableMessage);

        _navigator.showContactUsFragment("Something Went Wrong", bundle);
    }

    @Override
    public void showStep2ZoomIn() {
        getMvpView().showStep2ZoomInView();
    }

    @Override
    public void showStep3ZoomIn() {
        getMvpView().showStep3ZoomInView();
    }

    @Override
    public void closeZoomIn() {
        getMvpView().closeZoomInView();
    }

    @Override
    public void onCyteriaConnecting() {

    }

    @Override
    public void onCyteriaConnected() {
        // The connected screen comes first. Only when it is dismissed does this dialog close and
        // the scanner open, in that order.
        _navigator.showCyteriaConnectedFragment(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getMvpView().dismissDialog();
                _navigator.openNewScannerFragment();
            }
        });
    }

    @Override
    public void onCyteriaDisconnected() {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {

    }

    @Override
    public void onCyteriaDestroyed() {

    }

    @Override
    public void handleCyteriaConnection() {
        // Always registers, even if already connected, so navigation here happens only through
        // onCyteriaConnected. A failure does not unregister the listener; only onPause does.
        _cyteriaWrapper.addCyteriaStateListener(this);
    }

    @Override
    public void stopListeningForCyteriaConnection() {
        // Called from the view's onPause; in this class it is the only place where the listener is
        // removed.
        _cyteriaWrapper.removeCyteriaStateListener(this);
    }
}
