/*
 * Keeps the connection-help dialog in step with the Cyteria connection. The dialog starts and
 * stops listening around its resume and pause, and once a connection comes up the presenter closes
 * the dialog and tells the setup navigator. Of the listener callbacks only onCyteriaConnected
 * acts; the rest do nothing.
 */
package app.support;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;

import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.ui.fragment.SetupPresenter;

public final class ConnectionHelpPresenter extends BasePresenter<HelpView.HelpViewHost> implements HelpView, CyteriaStateListener {

    /**
     * Set from the setup presenter, not the dialog: dismiss and navigation calls go here, while
     * getView() is the dialog.
     */
    public final ConnectionHelpNavigator view;
    public final CyteriaManager connectionManager;

    public ConnectionHelpPresenter(HelpDialogFragment helpDialogFragment, CyteriaManager cyteriaManager, SetupPresenter setupPresenter) {
        super(helpDialogFragment);
        this.view = setupPresenter;
        this.connectionManager = cyteriaManager;
    }

    @Override
    public final void startListening() {
        ((CyteriaManager2) this.connectionManager).addStateListener(this);
    }

    @Override
    public final void stopListening() {
        ((CyteriaManager2) this.connectionManager).removeStateListener(this);
    }

    @Override
    public final void onCyteriaConnected() {
        // The help dialog is closed on the UI thread
        getView().postToUi(new Runnable() {
            @Override
            public final void run() {
                ConnectionHelpPresenter.this.view.dismissConnectionHelp();
            }
        });
        this.view.onConnectionEstablished();
    }

    @Override
    public final void onCyteriaDisconnected(SensorType sensorType) {
    }

    @Override
    public final void onCyteriaDestroyed() {
    }

    @Override
    public final void openSupportChat() {
        this.view.showInfoDialog(null, "Help Cyteria Connection");
    }

    @Override
    public final void onCyteriaConnecting(SensorType sensorType) {
    }

    @Override
    public final void onCyteriaUsbRemovedWhileWifiConnected() {
    }

    @Override
    public final void onCyteriaConnectionFailed(CyteriaConnectionError cyteriaConnectionError) {
    }

    @Override
    public final void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {
    }
}
