package app.playservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Result of a Google Play services availability check, and the dialog that reports a problem.
 */
public final class PlayServicesChecker {
    /**
     * ConnectionResult code of the check; 0 is SUCCESS.
     */
    public int resultCode;
    /**
     * Opens the fix (for example the Play Store update page); null when the error has none.
     */
    public PendingIntent resolutionIntent;

    /**
     * Shows a non-cancelable dialog with one button that hands the choice to the listener.
     */
    public static void showDialog(Activity activity, DialogInterface.OnClickListener listener, int buttonRes,
            int titleRes, int messageRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(buttonRes, listener)
                .show();
    }
}
