package app.qrscan;

import android.content.DialogInterface;

import java.util.Timer;

/**
 * Buttons of QrScannerFragment's manual-entry dialog. Action 0 connects without a QR code; any
 * other action scans again with a fresh time budget.
 */
public final class ConnectionDialogClickListener implements DialogInterface.OnClickListener {
    public final QrScannerFragment fragment;
    public final int action;

    public ConnectionDialogClickListener(QrScannerFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0:
                fragment.presenter.connectWithoutQr();
                break;
            default:
                fragment.presenter.trackScanRetry();
                // The 15 s budget starts over, counted from now, like a first resume.
                fragment.remainingMillis = 15000;
                fragment.startTimeMillis = System.currentTimeMillis();
                fragment.cancelTimeout();
                fragment.timeoutTask = new QrTimeoutTask(fragment);
                fragment.timeoutTimer = new Timer();
                fragment.timeoutTimer.schedule(fragment.timeoutTask, fragment.remainingMillis);
                fragment.barcodeScanner.resume();
                break;
        }
    }
}
