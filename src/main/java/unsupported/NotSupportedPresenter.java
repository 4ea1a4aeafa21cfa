/*
 * Presenter that watches Cyteria device state while the not-supported screen is resumed and closes
 * that screen when the device disconnects. resume registers it with the manager as a state
 * listener and pause removes it, so callbacks arrive only between those calls; every other state
 * event is ignored.
 */
package unsupported;

import app.device.CyteriaManager;
import app.device.CyteriaManager2;

import android.hardware.usb.UsbDevice;

import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;

import app.base.BasePresenter;

/**
 * Presenter for the Cyteria's Not Supported UI.
 */
public final class NotSupportedPresenter extends BasePresenter<NotSupportedView.Host>
        implements NotSupportedView, CyteriaStateListener {

    public final CyteriaManager cyteriaManager;

    /**
     * cyteriaManager must be a CyteriaManager2, or resume and pause throw ClassCastException.
     */
    public NotSupportedPresenter(CyteriaNotSupportedDialogFragment view, CyteriaManager cyteriaManager) {
        super(view);

        this.cyteriaManager = cyteriaManager;
    }

    @Override
    public final void resume() {
        ((CyteriaManager2) cyteriaManager).addStateListener(this);
    }

    @Override
    public final void pause() {
        ((CyteriaManager2) cyteriaManager).removeStateListener(this);
    }

    @Override
    public final void onCyteriaConnecting(SensorType sensorType) {
        // Ignored.
    }

    @Override
    public final void onCyteriaConnected() {
        // Ignored.
    }

    @Override
    public final void onCyteriaDisconnected(SensorType sensorType) {
        // close posts the dismissal to the UI thread, so it can be called from whichever thread
        // delivers this callback.
        view.close();
    }

    @Override
    public final void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        // Ignored.
    }

    @Override
    public final void onCyteriaDestroyed() {
        // Ignored.
    }

    @Override
    public final void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice device) {
        // Ignored.
        // Not handled in this UI.
    }

    @Override
    public final void onCyteriaUsbRemovedWhileWifiConnected() {
        // Ignored.
        // Not handled in this UI.
    }
}
