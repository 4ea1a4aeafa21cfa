package app.wifisetup.alerts;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.common.CallbackClickListener;
import app.recording.dialogs.DismissClickListener;
import app.tutorials.DialogActionListener;

public final class LocationPermissionDialogs {

    /**
     * Not cancelable, so OK is the only way out, and the caller's dismissListener runs after it.
     */
    public static void showRationaleDialog(androidx.fragment.app.p_2 activity, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.location_permission_title);
        builder.setMessage(R.string.location_permission_request_msg);
        builder.setCancelable(false);
        String s= activity.getString(R.string.ok);
        // toUpperCase() uses the default locale, so the label's case mapping follows the device
        // language.
        builder.setPositiveButton(s.toUpperCase(),new DismissClickListener(2));
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    public interface RationaleListener {
        void onExit();
    }

    /**
     * Instance method, unlike its siblings, because the positive button's listener receives this
     * object.
     */
    public void showSettingsDialog(androidx.fragment.app.p_2 activity, RationaleListener rationaleListener, DialogInterface.OnDismissListener dismissListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.location_permission_title);
        builder.setMessage(R.string.location_permission_details);
        builder.setPositiveButton(R.string.settings, new DialogActionListener(1, this, activity));
        builder.setNegativeButton(R.string.exit_app, new CallbackClickListener(rationaleListener, 3));
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    public interface PermissionDeniedListener {
        void onExit();

        void onRetry();
    }

    /**
     * Retry maps to action 0 and exit to action 1 in DialogButtonClickListener. No dismiss
     * listener is set here.
     */
    public static void showPermissionDeniedDialog(androidx.fragment.app.p_2 activity, PermissionDeniedListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.location_permission_title);
        builder.setMessage(R.string.location_permission_denied_msg);
        builder.setPositiveButton(R.string.ok, new DialogButtonClickListener(listener, 0));
        builder.setNegativeButton(R.string.exit_app, new DialogButtonClickListener(listener, 1));
        builder.show();
    }
}
