/*
 * Runnable that asks what to do with a calibration signal recording and routes the choice to the
 * presenter. It builds a non-cancelable dialog from a layout with a comment box and upload,
 * save-offline and discard buttons, all handled by one click listener keyed on view id. Uploading
 * checks for an active network first; without one it shows a no-network alert and the fragment's
 * disconnected state. It does nothing if the fragment is not resumed.
 */
package app.calibration;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DismissDialogListener;

public final class RecordingSaveDialog implements java.lang.Runnable {
    public final CalibrationDialogFragment fragment;
    /**
     * Passed to the presenter as the request id; 101 is the value the presenter gives
     * RecorderStartAction in onCalibrationFinished.
     */
    public final int mode;
    /**
     * Session name passed unchanged to the presenter's save and upload calls.
     */
    public final String sessionName;

    public RecordingSaveDialog(CalibrationDialogFragment fragment, int i, String str) {
        this.fragment = fragment;
        this.mode = i;
        this.sessionName = str;
    }

    @Override
    public final void run() {
        final Fragment fragment = this.fragment;
        // The dialog is built only while the fragment is resumed; otherwise the run ends without
        // any prompt.
        if (fragment.isResumed()) {
            final Dialog saveDialog = new Dialog(fragment.getContext());
            View view = ((LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_recording_saver_calib, null);

            final EditText commentInput = view.findViewById(R.id.comment);
            View uploadNowView = view.findViewById(R.id.uploadNow);
            View saveOfflineView = view.findViewById(R.id.saveOffline);
            View discardView = view.findViewById(R.id.discard);
            TextView streamCalibration = (RadioButton) view.findViewById(R.id.stream_calibration);

            int i = this.mode;
            // Mode 101 hides the discard option and uses the finished-recording label; any other
            // mode keeps discard and uses the cancelled-recording label.
            if (i == 101) {
                discardView.setVisibility(View.GONE);
                streamCalibration.setText(R.string.recording_calib);
            } else {
                streamCalibration.setText(R.string.recording_calib_cncl);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single listener serves all three buttons, so the branch is chosen by the
                    // clicked view's id.
                    int v = view.getId();
                    RecordingSaveDialog task = RecordingSaveDialog.this;
                    if (v == R.id.saveOffline) {
                        // The comment is read before the dialog is dismissed, while the input view
                        // is still attached.
                        task.fragment.presenter.saveRecordingOffline(
                                task.mode,
                                commentInput.getText().toString(), task.sessionName);
                        saveDialog.dismiss();
                    } else if (v == R.id.uploadNow) {
                        // The dialog closes first, so without a network the alert below is shown
                        // on its own.
                        saveDialog.dismiss();
                        ConnectivityManager cm = (ConnectivityManager) task.fragment.getContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info;
                        // A missing connectivity service is treated like no network.
                        if (cm != null) {
                            info = cm.getActiveNetworkInfo();
                        } else {
                            info = null;
                        }
                        if (info != null && info.isConnected()) {
                            task.fragment.presenter.uploadRecording(
                                    task.mode,
                                    commentInput.getText().toString(), task.sessionName);
                        } else {
                            Context context = task.fragment.getContext();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.no_network);
                            builder.setMessage(R.string.no_network_msg);
                            builder.setNegativeButton(context.getString(R.string.cancel), new DismissDialogListener());
                            builder.show();
                            task.fragment.showDisconnected();
                        }
                    } else if (v == R.id.discard) {
                        task.fragment.presenter.discardRecording();
                        saveDialog.dismiss();
                    }
                }
            };
            uploadNowView.setOnClickListener(listener);
            saveOfflineView.setOnClickListener(listener);
            discardView.setOnClickListener(listener);

            saveDialog.setContentView(view);
            // Not cancelable, so back and outside taps can't close it; only the upload, save and
            // discard buttons do.
            saveDialog.setCancelable(false);
            saveDialog.show();
        }
    }
}
