/*
 * Builds and shows a non-cancelable dialog that asks what to do with a finished calibration
 * recording: save offline, upload now or discard. It runs as a posted task and does nothing unless
 * the fragment is resumed at that moment. Each choice goes to the fragment's presenter with the
 * stored result code, the typed comment and the file name. Uploading first checks for a connected
 * network; without one it shows an alert and closes the fragment instead.
 */
package app.calibration2;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DismissDialogListener;

public final class RecordingSaverDialogRunnable implements Runnable {

    public final WirelessCalibrationFragment fragment;
    /**
     * Picks the dialog's variant (101 hides discard) and is passed back to the presenter
     * unchanged.
     */
    public final int resultCode;
    public final String fileName;

    public RecordingSaverDialogRunnable(final WirelessCalibrationFragment wirelessCalibrationFragment, final int resId, final String text) {
        this.fragment = wirelessCalibrationFragment;
        this.resultCode = resId;
        this.fileName = text;
    }

    @Override
    public void run() {
        // The check runs when the task executes, not when it was posted, so a fragment paused in
        // between shows no dialog.
        if (fragment.isResumed()) {
            final Dialog dialog = new Dialog(fragment.getContext());
            final LayoutInflater inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.dialog_recording_saver_calib, null);
            final EditText comment = (EditText) contentView.findViewById(R.id.comment);
            final View uploadNow = contentView.findViewById(R.id.uploadNow);
            final View saveOffline = contentView.findViewById(R.id.saveOffline);
            View discard = contentView.findViewById(R.id.discard);
            RadioButton streamCalibration = (RadioButton) contentView.findViewById(R.id.stream_calibration);

            // Result code 101 removes the discard option, so the user must either save or upload;
            // any other code keeps all three buttons and uses the cancel wording.
            if (resultCode == 101) {
                discard.setVisibility(View.GONE);
                streamCalibration.setText(R.string.recording_calib);
            } else {
                streamCalibration.setText(R.string.recording_calib_cncl);
            }

            // One listener serves all three buttons and tells them apart by view id; the comment
            // text is read at click time, so edits made before clicking are included.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    switch (v.getId()) {
                        case R.id.saveOffline:
                            fragment.presenter.showStatus(resultCode, comment.getText().toString(), fileName);
                            dialog.dismiss();
                            break;
                        case R.id.uploadNow:
                            // Dismissed before the network check, so the saver dialog is gone
                            // whether the upload proceeds or the no-network alert appears.
                            dialog.dismiss();
                            final ConnectivityManager connectivityManager = (ConnectivityManager) fragment.getContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                            final NetworkInfo activeNetworkInfo = connectivityManager != null
                                    ? connectivityManager.getActiveNetworkInfo() : null;
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                                fragment.presenter.showMessage(resultCode, comment.getText().toString(), fileName);
                            } else {
                                final Context context = fragment.getContext();
                                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.no_network);
                                builder.setMessage(R.string.no_network_msg);
                                builder.setNegativeButton(context.getString(R.string.cancel), new DismissDialogListener());
                                builder.show();
                                // Without a network no presenter call is made for the recording;
                                // onCancel2 posts the fragment's dismiss-or-reset task.
                                fragment.onCancel2();
                            }
                            break;
                        case R.id.discard:
                            fragment.presenter.showSuccess();
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };

            uploadNow.setOnClickListener(listener);
            saveOffline.setOnClickListener(listener);
            discard.setOnClickListener(listener);
            dialog.setContentView(contentView);
            // Back presses and outside touches cannot close it, so the dialog ends through one of
            // its three buttons, each of which dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
