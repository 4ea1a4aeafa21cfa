/*
 * Builds three non-cancelable location permission dialogs. The rationale dialog has a single OK
 * button and reports through its dismiss listener. The settings dialog opens this app's system
 * details page or calls the exit callback. The denied dialog offers retry or exit through
 * DialogButtonClickListener. The rationale dialog uses AppCompat's AlertDialog and the other two
 * use the platform one.
 */
package app.wifisetup.alerts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.recording.dialogs.DismissClickListener;

public final class LocationPermissionDialogs {

    public static void showRationaleDialog(FragmentActivity activity, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.location_permission_title);
        builder.setMessage(R.string.location_permission_request_msg);
        builder.setCancelable(false);
        // The OK label is upper-cased with the default locale before it is set.
        String s= activity.getString(R.string.ok);
        builder.setPositiveButton(s.toUpperCase(),new DismissClickListener(2));
        // The caller continues its flow in this dismiss listener, because the button itself gives
        // no other callback.
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    public interface RationaleListener {
        void onExit();
    }

    /**
     * Instance method, unlike its siblings. Settings opens the app's system settings; exit goes to
     * rationaleListener.onExit.
     */
    public void showSettingsDialog(FragmentActivity activity, RationaleListener rationaleListener, DialogInterface.OnDismissListener dismissListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.location_permission_title);
        builder.setMessage(R.string.location_permission_details);
        // The package URI built from this app's package name opens its own details page, where the
        // user can grant the permission.
        builder.setPositiveButton(R.string.settings, (dialogInterface, which) ->
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))));
        // rationaleListener must be non-null, because Exit calls it without a check.
        builder.setNegativeButton(R.string.exit_app, (dialogInterface, which) -> rationaleListener.onExit());
        builder.setOnDismissListener(dismissListener);
        builder.show();
    }

    public interface PermissionDeniedListener {
        void onExit();

        void onRetry();
    }

    public static void showPermissionDeniedDialog(FragmentActivity activity, PermissionDeniedListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.location_permission_title);
        builder.setMessage(R.string.location_permission_denied_msg);
        // Action 0 is mapped to onRetry and action 1 to onExit in DialogButtonClickListener.
        builder.setPositiveButton(R.string.ok, new DialogButtonClickListener(listener, 0));
        builder.setNegativeButton(R.string.exit_app, new DialogButtonClickListener(listener, 1));
        builder.show();
    }
}
