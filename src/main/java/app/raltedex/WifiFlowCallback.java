package app.raltedex;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionContinuationCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.WirelessConnectionFlowCallback;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import app.tasks.TaskRunnable;

/**
 * Forwards the wireless connection flow's steps to the pairing view, held in presenter.presenter.
 */
public final class WifiFlowCallback implements WirelessConnectionFlowCallback {
    public final RalteDexPresenterImpl presenter;

    public WifiFlowCallback(RalteDexPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConnectingToCyteria() {

        presenter.presenter.onConnectingToCyteria();
    }

    @Override
    public void onConnectingToWifi() {
        presenter.presenter.showPairingToWifi();
    }

    @Override
    public void onConnectingToWifiFailed(CyteriaConnectionError error) {

        // The failure is posted to the UI thread as task 18, with the error attached.
        presenter.presenter.postToUi(new TaskRunnable(18, presenter, error));
    }

    @Override
    public void onNewCyteriaFirmwareUpdateFound(WirelessConnectionContinuationCallback externalStateContinuationCallback) {
        // The continuation's onFinished becomes the dialog callback, so the flow resumes only
        // through that dialog.
        presenter.presenter.showFirmwareUpdate(externalStateContinuationCallback::onFinished);
    }

    @Override
    public void onUpdatingCyteriaFirmware() {
        presenter.presenter.showTransferringSoftware();
    }

    @Override
    public void onWifiConnected(CyteriaAPNetwork cyteriaApNetwork) {
        presenter.presenter.showConnectingToDevice();
        cyteriaApNetwork.getBssid();
        // Also logged in onCyteriaConnected, so a full flow logs this event twice.
        presenter.logInternetConnection();
    }
}
