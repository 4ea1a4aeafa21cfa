package app.raltedex;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionContinuationCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import app.callback.FirmwareUpdateCallback;

/**
 * Forwards the wireless connection flow's steps to the pairing view, held in presenter.view.
 */
public final class WifiFlowCallback implements WirelessConnectionFlowCallback {
    public final RalteDexPresenterImpl presenter;

    public WifiFlowCallback(RalteDexPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConnectingToCyteria() {

        presenter.view.onConnectingToCyteria();
    }

    @Override
    public void onConnectingToWifi() {
        presenter.view.showPairingToWifi();
    }

    @Override
    public void onConnectingToWifiFailed(CyteriaConnectionError error) {

        // The failure is posted to the UI thread, with the error attached.
        presenter.view.postToUi(() -> presenter.showConnectionError(error));
    }

    @Override
    public void onNewCyteriaFirmwareUpdateFound(WirelessConnectionContinuationCallback externalStateContinuationCallback) {
        // The continuation is held by the dialog callback, so the flow resumes only through that
        // dialog.
        presenter.view.showFirmwareUpdate(new FirmwareUpdateCallback(externalStateContinuationCallback, 21));
    }

    @Override
    public void onUpdatingCyteriaFirmware() {
        presenter.view.showTransferringSoftware();
    }

    @Override
    public void onWifiConnected(CyteriaAPNetwork cyteriaApNetwork) {
        presenter.view.showConnectingToDevice();
        cyteriaApNetwork.getBssid();
        // Also logged in onCyteriaConnected, so a full flow logs this event twice.
        presenter.logInternetConnection();
    }
}
