/*
 * Declares what the QR scanner screen needs from its presenter: permission and preference checks,
 * checksum validation of scanned ids, analytics tracking calls, and navigation to pair with or
 * without a QR code or to leave the flow.
 */
package app.qrscan;

import app.base.Presenter;

public interface QrScannerPresenter extends Presenter<Object> {
    boolean hasNotificationPermission(androidx.fragment.app.FragmentActivity fragment);
    boolean isNotificationPermissionDenied();
    boolean wasLocationPermissionRequested();
    boolean canRequestLocation(androidx.fragment.app.FragmentActivity fragment);
    void clearPermissionRequest();
    void markNotificationPermissionDenied();
    void trackLightOn();
    void trackQrTimeout();
    void trackScanRetry();
    void trackBadQrAlert(String error);
    void connectWithoutQr();
    void connectWithQr(String result);
    void trackCyteriaId(String cyteriaId);
    boolean isChecksumValid(String cyteriaId);
    void trackScannedUrl(String result);
    void navigateBack();
}
