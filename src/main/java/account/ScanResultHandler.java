/*
 * Routes a successful Task result to one of four receivers, chosen by an integer type, and casts
 * the target and result to what that branch expects. Type 0 refreshes the token of the session
 * held in AuthStateHolder's LiveData. Type 1 tells MainActivity that a module install finished,
 * and type 2 asks the account presenter to disconnect the device and then closes the activity. The
 * remaining branch checks a scanned QR code as a web URL and extracts one query parameter, then
 * validates it. It then connects, shows a location dialog first, or shows an error with an
 * analytics event.
 */
package account;

import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import app.wifisetup.alerts.LocationPermissionDialogs;
import app.account.MyAccountContract;
import app.account.MyAccountFragment;
import app.qrscan.ConnectionDismissListener;
import app.qrscan.LocationRationaleListener;
import app.qrscan.QrScannerFragment;
import app.qrscan.QrScannerPresenterImpl;
import app.qrscan.QueryKeyFinder;
import app.recording.DismissDispatcher;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.GetTokenResult;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

// Shared success listener; the type selects which callback runs on the target.
public final class ScanResultHandler implements OnSuccessListener {
    /**
     * Read once per success to pick the branch; any value other than 0, 1 or 2 is handled as a QR
     * scan.
     */
    public final int type;
    public final Object target;

    public ScanResultHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Type 0 expects an AuthStateListener and a GetTokenResult, type 1 a MainActivity, and
        // type 2 a MyAccountFragment. Every other value is treated as a QR scan on a
        // QrScannerFragment, so a wrong pairing fails with a ClassCastException.
        int i = this.type;
        Object owner = this.target;
        switch (i) {
            case 0:
                AuthSession session;
                String token;
                AuthStateHolder.AuthStateListener authStateListener = (AuthStateHolder.AuthStateListener) owner;
                GetTokenResult getTokenResult = (GetTokenResult) obj;
                AuthStateHolder authStateHolder = authStateListener.holder();
                session = authStateHolder.sessionData.getValue();
                // Posts only when a session exists and its token is null or differs from the new
                // one. For example, a stored "a" and a new "b" posts, while a stored "a" and a new
                // "a" returns without notifying observers again.
                if (!(session == null || ((token = session.token) != null && token.equals(getTokenResult.getToken())))) {
                    session.token = getTokenResult.getToken();
                    authStateHolder.sessionData.postValue(session);
                    return;
                }
                return;
            case 1:
                ModuleInstallResponse response = (ModuleInstallResponse) obj;
                int state = MainActivity.STATE;
                ((MainActivity) owner).onModuleInstalled();
                return;
            case 2:
                MyAccountFragment myAccountFragment = (MyAccountFragment) owner;
                Void voidR = (Void) obj;
                int resetMode = MyAccountFragment.ACTION_RESET;
                ((MyAccountContract) myAccountFragment.presenter).disconnectDevice();
                // Disconnect is requested first, and only then is the hosting activity finished.
                myAccountFragment.getActivity().finish();
                return;
            default:
                QrScannerFragment qrScanFragment = (QrScannerFragment) owner;
                Barcode barcode = (Barcode) obj;
                // Logging happens before the null check, so a code with no raw value is logged as
                // "result: null".
                Log.i(QrScannerFragment.class.getSimpleName(), "result: " + barcode.getRawValue());
                if (barcode.getRawValue() != null) {
                    String rawValue = barcode.getRawValue();
                    // Each scan with a raw value is tracked before any validation, so rejected
                    // codes are recorded too.
                    qrScanFragment.presenter.trackScannedUrl(rawValue);
                    String queryKey;
                    String queryParameter;
                    String concat;
                    // Patterns.WEB_URL has to match the whole string, so text with anything around
                    // a URL is rejected as a bad URL.
                    if (Patterns.WEB_URL.matcher(rawValue).matches()) {
                        Uri parse = Uri.parse(rawValue);
                        if (parse != null) {
                            // Only the value under the key chosen by QueryKeyFinder is used.
                            // trackCyteriaId also receives null when no key matches.
                            queryKey = QueryKeyFinder.findKey(parse.getQueryParameterNames());
                            queryParameter = queryKey != null ? parse.getQueryParameter(queryKey) : null;
                            qrScanFragment.presenter.trackCyteriaId(queryParameter);
                            // A missing parameter shows the bad-parameter error. A present one
                            // that fails isChecksumValid shows the checksum error.
                            if (queryParameter != null) {
                                if (qrScanFragment.presenter.isChecksumValid(queryParameter)) {
                                    // The device name is the prefix plus the parameter, e.g. "X7"
                                    // gives "Cyteria_X7".
                                    concat = "Cyteria_".concat(queryParameter);
                                    // When canRequestLocation returns true, the name is parked and
                                    // a permission dialog is shown instead of connecting;
                                    // otherwise connectWithQr runs at once.
                                    if (qrScanFragment.presenter.canRequestLocation(qrScanFragment.getActivity())) {
                                        // The name is kept on the fragment because the dialog
                                        // listeners below are built from the fragment alone and
                                        // are not given the name.
                                        qrScanFragment.pendingQrValue = concat;
                                        LocationPermissionDialogs locationPermissionDialogs = new LocationPermissionDialogs();
                                        // Once the permission has been requested and Android
                                        // offers a rationale for neither location permission, the
                                        // settings dialog is shown. Otherwise the rationale
                                        // dialog is shown.
                                        if (qrScanFragment.presenter.wasLocationPermissionRequested()
                                                && !qrScanFragment.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")
                                                && !qrScanFragment.shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                                            locationPermissionDialogs.showSettingsDialog(qrScanFragment.getActivity(),
                                                    new LocationRationaleListener(qrScanFragment), new ConnectionDismissListener(qrScanFragment, 1));
                                            return;
                                        }
                                        LocationPermissionDialogs.showRationaleDialog(qrScanFragment.getActivity(), new DismissDispatcher(qrScanFragment, 7));
                                        return;
                                    }
                                    qrScanFragment.presenter.connectWithQr(concat);
                                    return;
                                }
                                qrScanFragment.showQrError(R.string.qr_error_checksum_error);
                                return;
                            }
                            qrScanFragment.showQrError(R.string.qr_error_bad_param);
                            return;
                        }
                        // Shows the same bad-URL error as a string that fails the pattern; the two
                        // cases differ only in the analytics extra.
                        qrScanFragment.showQrError(R.string.qr_error_bad_url);
                        ((QrScannerPresenterImpl) qrScanFragment.presenter).analytics.handleEvent(new CyteriaEvent.Builder().setName("onWiFiSetup_ScanQR")
                                .addExtra("scan error", "url is null after parse").build());
                        return;
                    }
                    qrScanFragment.showQrError(R.string.qr_error_bad_url);
                    ((QrScannerPresenterImpl) qrScanFragment.presenter).analytics.handleEvent(new CyteriaEvent.Builder().setName("onWiFiSetup_ScanQR")
                            .addExtra("scan error", "url is not valid").build());
                    return;
                } else {
                    ((QrScannerPresenterImpl) qrScanFragment.presenter).analytics.handleEvent(new CyteriaEvent.Builder().setName("onWiFiSetup_ScanQR")
                            .addExtra("scan error", "url is null").build());
                    qrScanFragment.showQrError(R.string.qr_error_bad_url);
                    return;
                }
        }
    }
}
