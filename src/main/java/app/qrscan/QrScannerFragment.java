/*
 * Scans QR codes through a decorated barcode view limited to the QR format, takes an id from a
 * query parameter of a scanned web URL, checks its checksum through the presenter and passes the
 * prefixed id on to pairing. A timeout budget of 15000 ms of resumed time is carried across pause
 * and resume. When QrTimeoutTask fires, it leads to the same retry-or-continue dialog that scan
 * errors show. Before pairing, onCodeScanned may ask for location or, from API 33, notification
 * permission, keeping the id in pendingQrValue until onRequestPermissionsResult, with codes 224
 * and 225, resumes the flow.
 */
package app.qrscan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

import app.base.BaseMvpFragment;
import app.recording.DismissDispatcher;
import app.wifisetup.alerts.LocationPermissionDialogs;

public class QrScannerFragment extends BaseMvpFragment<QrScannerPresenter> implements View.OnClickListener, DecoratedBarcodeView.TorchListener, BarcodeCallback {
    public View closeButton;
    public View flashButton;
    public View continueButton;
    public DecoratedBarcodeView barcodeScanner;
    /**
     * Scanned id held while a permission prompt is open; when set, a permission result goes on to
     * pairing with it instead of restarting the scan.
     */
    public String pendingQrValue;

    public static final int INITIAL_STATE = 0;
    public int timerState = INITIAL_STATE;
    public QrTimeoutTask timeoutTask;
    public Timer timeoutTimer;
    /**
     * Time of the last resume; onPause subtracts the time since then from remainingMillis. For
     * example, pausing 6000 ms after a resume with 15000 left keeps 9000 for the next resume.
     */
    public long startTimeMillis;
    public long remainingMillis = 15000;

    /**
     * Stops and drops both the task and its timer, and works when neither exists; onPause relies
     * on timeoutTask being null afterwards to tell that no timeout is running.
     */
    public final void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timeoutTask = null;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }
    public final void showManualEntryDialog(final int messageResId) {
        // The timeout is stopped first so it does not fire a second dialog over this one; the
        // dialog cannot be dismissed by back or outside taps, so the user must choose a button,
        // each wired to a ConnectionDialogClickListener with its own code.
        cancelTimeout();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.qr_scan_continue_manually, getString(messageResId)));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.connect_without_a_qr_code).toUpperCase(), new ConnectionDialogClickListener(this, 0));
        builder.setNegativeButton(getString(R.string.retry).toUpperCase(), new ConnectionDialogClickListener(this, 1));
        builder.show();
    }

    public final void startContinuousScan() {
        // Decoding restarts with this fragment as the callback only when the decorated view has an
        // inner barcode view.
        if (barcodeScanner.getBarcodeView() != null) {
            barcodeScanner.decodeContinuous(this);
        }
    }

    public final void showQrError(int messageResId) {
        presenter.trackBadQrAlert(getString(messageResId));
        // Posted to a view so the dialog is built on the main thread, even when called from a
        // non-UI thread. Scanning pauses while the dialog is up, as it does on timeout.
        closeButton.post(() -> {
            barcodeScanner.pause();
            showManualEntryDialog(messageResId);
        });
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> list) {
    }

    @Override
    public void onTorchOn() {
        flashButton.setSelected(true);
    }

    @Override
    public void onTorchOff() {
        // Torch switched off: clear the flash button's selected state
        flashButton.setSelected(false);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Log.i(QrScannerFragment.class.getSimpleName(), "result: " + result.getText());
        if (result.getText() != null) {
            String cyteriaId = result.getText();
            presenter.trackScannedUrl(cyteriaId);
            // Only text matching Android's web-URL pattern is parsed as a URI; anything else, such
            // as plain text, is reported as a bad URL.
            if (Patterns.WEB_URL.matcher(cyteriaId).matches()) {
                Uri uri = Uri.parse(cyteriaId);
                if (uri != null) {
                    // QueryKeyFinder picks which query parameter name holds the id. With no match
                    // the id becomes null, is still tracked, and is then reported as a bad
                    // parameter; an id that is present but fails the checksum is reported as a
                    // checksum error.
                    String key = QueryKeyFinder.findKey(uri.getQueryParameterNames());
                    if (key != null) {
                        cyteriaId = uri.getQueryParameter(key);
                    } else {
                        cyteriaId = null;
                    }
                    presenter.trackCyteriaId(cyteriaId);
                    if (cyteriaId != null) {
                        if (presenter.isChecksumValid(cyteriaId)) {
                            // The prefix is added only after the checksum passes, so the validator
                            // sees the bare id. For example, id X becomes "Cyteria_X".
                            cyteriaId = "Cyteria_" + cyteriaId;
                            final String scannedId = cyteriaId;
                            // Posted to the view so onCodeScanned runs on the main thread, as
                            // showQrError does for errors.
                            closeButton.post(() -> onCodeScanned(scannedId));
                        } else {
                            showQrError(R.string.qr_error_checksum_error);
                        }
                    } else {
                        showQrError(R.string.qr_error_bad_param);
                    }
                } else {
                    showQrError(R.string.qr_error_bad_url);
                }
            } else {
                showQrError(R.string.qr_error_bad_url);
            }
        } else {
            showQrError(R.string.qr_error_bad_url);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restricting decoding to QR_CODE keeps other barcode formats from reaching barcodeResult.
        List<BarcodeFormat> formatList = Collections.singletonList(BarcodeFormat.QR_CODE);
        BarcodeView barcodeView = barcodeScanner.getBarcodeView();
        DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory(formatList);
        barcodeView.setDecoderFactory(decoderFactory);
        // Decoding starts right after the QR-only factory is installed, so it begins already
        // limited to QR.
        barcodeScanner.decodeContinuous(this);

        closeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        barcodeScanner.setTorchListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            // Close goes through the activity's back handling rather than the presenter's
            // navigateBack.
            getActivity().onBackPressed();
        } else if (id == R.id.setFlash) {
            if (view.isSelected()) {
                // The torch listener, this fragment, clears the flash button's selected state.
                barcodeScanner.setTorchOff();
            } else {
                presenter.trackLightOn();
                // The selected state is set later by onTorchOn once the torch is on, not here.
                barcodeScanner.setTorchOn();
            }
        } else if (id == R.id.continueWithoutQR) {
            presenter.connectWithoutQr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        barcodeScanner = view.findViewById(R.id.barcode_scanner);
        closeButton = view.findViewById(R.id.close);
        flashButton = view.findViewById(R.id.setFlash);
        continueButton = view.findViewById(R.id.continueWithoutQR);
        return view;
    }

    @Override
    public void onDestroy() {
        // Decoding is stopped and the timeout cancelled so no timer task posts a dialog for a
        // destroyed fragment.
        if (barcodeScanner.getBarcodeView() != null) {
            BarcodeView barcodeView = barcodeScanner.getBarcodeView();
            barcodeView.stopDecoding();
        }
        timerState = INITIAL_STATE;
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.barcodeScanner.pause();
        // Keep the unused part of the timeout for the next resume
        if (timeoutTask != null) {
            cancelTimeout();
            long elapsed = System.currentTimeMillis() - startTimeMillis;
            remainingMillis -= elapsed;
        } else {
            // No running task means the timeout already fired or a dialog cancelled it, so the
            // budget drops to 0 and onResume schedules nothing.
            remainingMillis = 0L;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 224 is the fine-location request, also sent by LocationPermissionListener2 on retry.
        if (requestCode == 224) {
            presenter.clearPermissionRequest();

            // Granted: pairing continues with the held id, or scanning resumes if none is held.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingQrValue != null) {
                    presenter.connectWithQr(pendingQrValue);
                } else {
                    startContinuousScan();
                }
            } else {
                LocationPermissionDialogs dialogs = new LocationPermissionDialogs();
                // While the system still allows a rationale, the retry/exit dialog can ask again;
                // otherwise the only route left is the settings dialog.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LocationPermissionDialogs.showPermissionDeniedDialog(getActivity(), new LocationPermissionListener2(this));
                } else {
                    dialogs.showSettingsDialog(getActivity(), new LocationRationaleListener(this), new ConnectionDismissListener(this, INITIAL_STATE));
                }
            }
        } else if (requestCode == 225) {
            // 225 is the notification request from onCodeScanned. A denial is stored so
            // onCodeScanned does not ask again, and the flow continues the same way whether
            // granted or not.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingQrValue != null) {
                    presenter.connectWithQr(pendingQrValue);
                } else {
                    startContinuousScan();
                }
            } else {
                presenter.markNotificationPermissionDenied();
                if (pendingQrValue != null) {
                    presenter.connectWithQr(pendingQrValue);
                } else {
                    startContinuousScan();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeScanner.resume();
        // The clock restarts at every resume, and any old task is cancelled before a new one is
        // scheduled for exactly the remaining budget; a budget of 0 or below means no timeout.
        startTimeMillis = System.currentTimeMillis();
        cancelTimeout();
        if (remainingMillis > INITIAL_STATE) {
            timeoutTask = new QrTimeoutTask(this);
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timeoutTask, remainingMillis);
        }
    }

    /**
     * Stops scanning and pairs with the scanned id, after asking for the location permission and,
     * from Android 13, the notification permission when they are still needed.
     */
    public void onCodeScanned(String code) {
        // Scanning is paused and decoding stopped so no further result arrives while permission
        // prompts or pairing run.
        barcodeScanner.pause();
        if (barcodeScanner.getBarcodeView() != null) {
            barcodeScanner.getBarcodeView().stopDecoding();
        }
        // When the presenter reports the location permission as denied, the id is held for the
        // permission result before any dialog is shown.
        if (presenter.canRequestLocation(getActivity())) {
            pendingQrValue = code;
            LocationPermissionDialogs permissionDialog = new LocationPermissionDialogs();
            // If location was asked for before and no rationale is allowed, the user is sent to
            // the settings dialog; otherwise the rationale dialog comes first.
            if (presenter.wasLocationPermissionRequested()
                    && !shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                permissionDialog.showSettingsDialog(getActivity(), new LocationRationaleListener(this), new ConnectionDismissListener(this, 1));
            } else {
                LocationPermissionDialogs.showRationaleDialog(getActivity(), new DismissDispatcher(this, 7));
            }
        } else if (Build.VERSION.SDK_INT >= 33 && !presenter.hasNotificationPermission(getActivity()) && !presenter.isNotificationPermissionDenied()) {
            // Reached from API 33 when the notification permission is neither granted nor stored
            // as denied; the id is held and code 225 is requested.
            pendingQrValue = code;
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 225);
        } else {
            presenter.connectWithQr(code);
        }
    }
}
