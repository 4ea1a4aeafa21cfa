/*
 * Contract between the Wi-Fi pairing screen and its presenter. The presenter starts, reconnects
 * and stops the device connection and holds the skipped-setup flag. PairingView shows each pairing
 * step, a firmware update prompt and the dismissal of progress.
 */
package app.raltedex;

import app.base.MvpView;
import app.base.Presenter;
import app.callback.FirmwareUpdateCallback;

public interface RalteDexPresenter extends Presenter<RalteDexPresenter.PairingView> {

    void startWifiConnection();

    void reconnectDevice();

    boolean isUsbSupported();

    void markWifiSetupFinished();

    boolean isSetupSkipped();

    void stopListening();

    void setSetupSkipped(Boolean setupSkippedRequested);


    interface PairingView extends MvpView<RalteDexPresenter> {
        void showPairingToWifi();

        void showTransferringSoftware();

        void onConnectingToCyteria();

        void showConnectingToDevice();

        void onCyteriaConnected();

        void showFirmwareUpdate(FirmwareUpdateCallback callback);

        void onDismissRequested();
    }
}
