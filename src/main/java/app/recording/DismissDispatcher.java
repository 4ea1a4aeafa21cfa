/*
 * One dismiss listener shared by many screens. kind selects the action and target is cast to the
 * screen class that branch expects, so a mismatched pair throws ClassCastException on dismiss.
 * Depending on kind, it clears a screen's stored dialog reference, re-enables controls, moves a
 * flow forward, asks for location permissions, or launches the camera.
 */
package app.recording;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import app.changepassword.callbacks.ChangePasswordDialogAction;
import app.login.LoginFragment;
import app.qrscan.QrScannerFragment;
import app.scanner.ResultsFragment;
import app.wifisetup.reconnect.WifiReconnectSetupFragment;
import app.wifisetup2.EnterSsidFragment;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingSaverDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword.ChangePasswordFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment;
import learnmore.WallEducationFragment;

import java.io.File;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final View.OnCreateContextMenuListener target;

    public DismissDispatcher(View.OnCreateContextMenuListener target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.kind;
        // Stays null unless some app resolves the capture intent, which makes the launch at the
        // end of case 0 conditional.
        Intent captureIntent = null;
        View.OnCreateContextMenuListener listener = this.target;
        switch (i) {
            case 0:
                RecordingSaverDialog recordingSaverDialog = (RecordingSaverDialog) listener;
                // 0 is View.VISIBLE; the progress view is shown before the camera check, so it is
                // shown even when no camera app resolves.
                recordingSaverDialog.captureProgress.setVisibility(0);
                Context context = recordingSaverDialog.getContext();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Only start the camera when some app can handle the capture
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // The file name is fixed, so an earlier capture is deleted first and the
                    // camera writes a fresh image in its place.
                    File photo = new File(directory, "recording_wall_img.jpg");
                    if (photo.exists()) {
                        photo.delete();
                    }
                    // "output" is the MediaStore.EXTRA_OUTPUT key, which tells the camera app to
                    // write the full image to this content URI. The authority must match a
                    // declared FileProvider, or getUriForFile throws.
                    intent.putExtra("output",
                            FileProvider.getUriForFile(context, "com.cyteria.ixlanor.ai.plumbing.fileprovider", photo));
                    captureIntent = intent;
                }
                // The camera result returns to that fragment's onActivityResult with request code
                // 115.
                if (captureIntent != null) {
                    ((ResultsFragment.ShowSaverTask.RecorderSettingsListener) recordingSaverDialog.callback).task.fragment.startActivityForResult(captureIntent, 115);
                }
                return;
            case 1:
                ((MainActivity) listener).currentDialog = null;
                return;
            case 2:
                ((WallEducationFragment) listener).educationDialog = null;
                return;
            case 3:
                RegistrationFragment registrationFragment = (RegistrationFragment) listener;
                ((RegistrationPresenter) registrationFragment.presenter).navigateNext();
                return;
            case 4:
                ((LoginFragment) listener).setDialog(null);
                return;
            case 5:
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) listener;
                // Posting runs the action on the input's UI thread after the current message, so
                // it runs once the dismiss has finished.
                changePasswordFragment.currentPasswordInput.post(new ChangePasswordDialogAction(changePasswordFragment, 2));
                return;
            case 6:
                EnterPasswordFragment enterPasswordFragment = (EnterPasswordFragment) listener;
                enterPasswordFragment.forgotPasswordDialog = null;
                enterPasswordFragment.forgotPasswordButton.setEnabled(true);
                // Next is enabled only when the password holds non-whitespace text; e.g. "  "
                // trims to empty and leaves it disabled.
                enterPasswordFragment.nextButton.setEnabled(!enterPasswordFragment.passwordEditText.getText().toString().trim().isEmpty());
                return;
            case 7:
                QrScannerFragment qrScanFragment = (QrScannerFragment) listener;
                // Asks for fine and coarse location under request code 224; the answer arrives in
                // the fragment's onRequestPermissionsResult.
                qrScanFragment.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 224);
                return;
            case 8:
                EnterSsidFragment enterSsidFragment = (EnterSsidFragment) listener;
                enterSsidFragment.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 224);
                return;
            // Any kind above 8 lands here, so its target must be a WifiReconnectSetupFragment.
            default:
                WifiReconnectSetupFragment wifiReconnectSetupFragment = (WifiReconnectSetupFragment) listener;
                wifiReconnectSetupFragment.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 224);
                return;
        }
    }
}
