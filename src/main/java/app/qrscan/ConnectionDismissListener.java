package app.qrscan;

import android.content.DialogInterface;

/**
 * Dismiss listener of the location settings dialog QrScannerFragment shows after a denied
 * permission. Decoding was switched off when the code was read, so it is switched on again and a
 * code can be scanned once the permission is granted. The mode argument is not used.
 */
public final class ConnectionDismissListener implements DialogInterface.OnDismissListener {
    public final QrScannerFragment fragment;

    public ConnectionDismissListener(QrScannerFragment fragment, int mode) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        fragment.startContinuousScan();
    }
}
