/*
 * Fires on the fragment's Timer thread when the scan timeout elapses and posts to the close
 * button, so the main thread pauses scanning, logs a timeout event and shows the manual-entry
 * dialog.
 */
package app.qrscan;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.TimerTask;

public final class QrTimeoutTask extends TimerTask {
  public final QrScannerFragment scanner;

  public QrTimeoutTask(QrScannerFragment fragment) {
    scanner = fragment;
  }

  @Override
  public final void run() {
    scanner.closeButton.post(new Runnable() {
      @Override
      public final void run() {
        QrTimeoutTask task = QrTimeoutTask.this;
        task.scanner.barcodeScanner.pause();
        QrScannerFragment fragment = task.scanner;
        fragment.presenter.trackQrTimeout();
        fragment.showManualEntryDialog(R.string.qr_error_timeout);
      }
    });
  }
}
