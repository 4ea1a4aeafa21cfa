package app.connect;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.ui.fragment.SetupPresenter;

/**
 * Presenter of the how-to-connect screen. It listens for the Cyteria only while the screen is
 * resumed and hands over to the setup flow as soon as one is connected.
 */
public final class HowToConnectPresenter extends BasePresenter<Object>
        implements setup.SetupPresenter, CyteriaStateListener {
    public final CyteriaManager cyteria;
    public final UserService userService;
    public final SetupPresenter navigator;

    public HowToConnectPresenter(SupportFragmentC view, CyteriaManager cyteriaManager,
                                 UserService userService, SetupPresenter navigator) {
        super(view);
        this.cyteria = cyteriaManager;
        this.userService = userService;
        this.navigator = navigator;
    }

    @Override
    public void onStart() {
        // Only users with the recorder flag get the upload-recordings link.
        if (userService.refreshRecorderFlag()) {
            ((SupportFragmentC) view).showUploadRecordings();
        }
    }

    public void openRecordings() {
        navigator.openRecordings();
    }

    @Override
    public void startCyteria() {
        navigator.popBackStackToStart();
    }

    /**
     * Opens the connection help.
     */
    @Override
    public void stopCyteria() {
        navigator.showDeviceDialog();
    }

    @Override
    public void trackScreen(String title) {
        navigator.analytics.logScreenView(title);
    }

    @Override
    public void unregister() {
        ((CyteriaManager2) cyteria).removeStateListener(this);
    }

    /**
     * A Cyteria already connected closes setup at once; otherwise onCyteriaConnected does.
     */
    @Override
    public void connect() {
        CyteriaManager2 manager = (CyteriaManager2) cyteria;
        if (manager.isDeviceConnected()) {
            navigator.onConnectionEstablished();
        } else {
            manager.addStateListener(this);
        }
    }

    @Override
    public void onCyteriaConnected() {
        navigator.onConnectionEstablished();
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
    }

    @Override
    public void onCyteriaDestroyed() {
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice usbDevice) {
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
    }
}
