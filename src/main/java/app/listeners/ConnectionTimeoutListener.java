/*
 * Reacts to the dismissal of the dialog it is attached to. When the scan orchestrator reports the
 * device neither connected nor connecting, it logs a timeout at level 6 and passes a connection
 * error to the activity's view model.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.utils.SomethingWentWrongException;

public final class ConnectionTimeoutListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public ConnectionTimeoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // Both checks must fail, so a connection that is still being set up is not treated as a
        // timeout.
        if (!mainActivity.serviceLocator.scanOrchestrator.isDeviceConnected() && !mainActivity.serviceLocator.scanOrchestrator.isDeviceConnecting()) {
            mainActivity.serviceLocator.analyticsLogger.onLog(6, "", "Connection timed out.");
            new SomethingWentWrongException("Connection timed out. Device Id = ".concat(String.valueOf(mainActivity.serviceLocator.scanOrchestrator.getSerialNumber2())));
            try {
                // The error carries code -12 and a "Connection timeout" cause; anything
                // onConnectionError throws is printed and swallowed, so the dismiss callback still
                // returns normally.
                mainActivity.viewModel.onConnectionError(new CyteriaConnectionError(null, -12, -1, -1, null, new Exception("Connection timeout")));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
