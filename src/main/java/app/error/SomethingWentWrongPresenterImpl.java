/*
 * Drives the connection-error dialog. It turns view actions into view updates and bundles the
 * error's code, extended string and throwable message for the support dialog. Between onResume and
 * onPause it listens for Cyteria state changes, so a successful connection closes the dialog
 * through the view's postToUi.
 */
package app.error;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.ixlanor.ai.sdk.cyteria.SensorType;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.listeners.SupportView;
import app.promo.EventTrigger;
import app.promo.PromoManager;
import dialogs.DialogLauncher;

/**
 * Presents a Cyteria connection error: zooms the step images, opens support with the error
 * details, shows a promotion for this screen and closes the dialog once a Cyteria connects.
 */
public final class SomethingWentWrongPresenterImpl extends BasePresenter<SomethingWentWrongPresenter.SomethingWentWrongView>
        implements SomethingWentWrongPresenter, CyteriaStateListener {

    /**
     * The error on display; onSupport reads its code, extended string and throwable.
     */
    public final CyteriaConnectionError error;
    /**
     * Declared as the interface, but onResume and onPause cast it to CyteriaManager2 to register
     * the listener, so any other implementation fails with a ClassCastException.
     */
    public final CyteriaManager deviceProvider;
    public final SupportView navigator;
    public final PromoManager promoManager;
    public final DialogLauncher dialogLauncher;
    public final FragmentManager fragmentManager;

    public SomethingWentWrongPresenterImpl(SomethingWentWrongFragment view, CyteriaConnectionError error,
            AnalyticsLogger analytics, CyteriaManager deviceProvider, SupportView navigator, PromoManager promoManager,
            DialogLauncher dialogLauncher, FragmentManager fragmentManager) {
        super(view);
        this.error = error;
        this.deviceProvider = deviceProvider;
        this.navigator = navigator;
        this.promoManager = promoManager;
        this.dialogLauncher = dialogLauncher;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Looks up a promotion keyed to this screen's name and shows nothing when none is found.
     */
    @Override
    public void onStart() {
        EventTrigger trigger = promoManager.findEvent("SomethingWentWrong");
        if (trigger != null) {
            dialogLauncher.showDialog(fragmentManager, trigger);
        }
    }

    @Override
    public void onClose() {
        view.playHideAnimation();
    }

    /**
     * The step numbers are offset by one: zooming step 2 shows wrong-step image 1, and zooming
     * step 3 shows image 2.
     */
    @Override
    public void onZoomStep2() {
        view.showWrongStep1();
    }

    @Override
    public void onZoomStep3() {
        view.showWrongStep2();
    }

    @Override
    public void onSupport() {
        String nativeExtendedString = error.getNativeExtendedString();
        int errorCode = error.getErrorCode();
        String throwableMessage = error.getThrowable() != null ? error.getThrowable().getMessage() : null;

        // A missing extended string or throwable message is stored as null. The error code is
        // always sent as its decimal string; for example, 5 becomes "5".
        Bundle bundle = new Bundle();
        bundle.putString("EXTENDED_ERROR_STRING", nativeExtendedString);
        bundle.putString("ERROR_CODE", "" + errorCode);
        bundle.putString("THROWABLE_MESSAGE", throwableMessage);
        navigator.showInfoDialog(bundle, "Something Went Wrong");
    }

    /**
     * Connection callbacks arrive only while the dialog is resumed.
     */
    @Override
    public void onResume() {
        ((CyteriaManager2) deviceProvider).addStateListener(this);
    }

    /**
     * Mirrors onResume, so the listener is not left registered while the dialog is paused.
     */
    @Override
    public void onPause() {
        ((CyteriaManager2) deviceProvider).removeStateListener(this);
    }

    /**
     * Any connection, whatever its sensor type, closes the dialog; the close is handed to postToUi
     * instead of running directly in the callback.
     */
    @Override
    public void onCyteriaConnected() {
        view.postToUi(view::closeDialog);
    }

    /**
     * Every other state change is ignored, so the dialog stays open until a connection succeeds or
     * the user closes it.
     */
    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice cyteriaUsbDevice) {
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
    }

    @Override
    public void onCyteriaDestroyed() {
    }
}
