package setup;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;

import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.listeners.ConnectionManager;
import app.ui.fragment.SetupPresenter;

/**
 * Links the setup screens to navigation and to the Cyteria manager; it listens for state changes
 * only between connect and unregister.
 */
public final class SetupPresenterImpl extends BasePresenter<Object> implements setup.SetupPresenter,
        CyteriaStateListener {

    public final ConnectionManager device;
    public final CyteriaManager connection;

    /**
     * The navigator is stored as a ConnectionManager and cast back to SetupPresenter at each use.
     */
    public SetupPresenterImpl(final SetupPagerFragment view, final SetupPresenter device,
                              final CyteriaManager deviceManager) {
        super(view);
        this.device = device;
        this.connection = deviceManager;
    }

    @Override
    public void startCyteria() {
        ((SetupPresenter) device).popBackStackToStart();
    }

    @Override
    public void stopCyteria() {
        ((SetupPresenter) device).showDeviceDialog();
    }

    @Override
    public void onCyteriaConnecting(final SensorType sensorType) {

    }

    @Override
    public void onCyteriaDisconnected(final SensorType sensorType) {

    }

    @Override
    public void onCyteriaDestroyed() {
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(final UsbDevice usbDevice) {

    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {

    }

    /**
     * Navigation happens here when connect had to wait for the device.
     */
    @Override
    public void onCyteriaConnected() {
        ((SetupPresenter) device).onConnectionEstablished();
    }

    @Override
    public void onCyteriaConnectionFailed(final CyteriaConnectionError cyteriaConnectionError) {

    }

    @Override
    public void trackScreen(final String name) {
        if (device != null) {
            ((SetupPresenter) device).analytics.logScreenView(name);
        }
    }

    /**
     * Detaches this listener; pairs with addStateListener in connect.
     */
    @Override
    public void unregister() {
        ((CyteriaManager2) connection).removeStateListener(this);
    }

    @Override
    public void connect() {
        CyteriaManager2 manager = (CyteriaManager2) connection;
        // An already connected device proceeds at once without listening; otherwise
        // onCyteriaConnected does the navigation.
        if (manager.isDeviceConnected()) {
            ((SetupPresenter) device).onConnectionEstablished();
        } else {
            manager.addStateListener(this);
        }
    }
}
