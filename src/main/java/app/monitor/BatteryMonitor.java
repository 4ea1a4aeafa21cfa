/*
 * Turns battery broadcast intents into a readable status snapshot and, when the charge falls below
 * 20 percent while the listening activity is active, shows a full-screen low-battery dialog. The
 * inner BatteryReceiver does all the work in onReceive. It parses level, scale, voltage,
 * temperature, technology and health from the intent and replaces the outer monitor's status. For
 * a low reading it then unregisters the receiver held by the activity's controller before building
 * the dialog. At runtime the listener must be a MainActivity, because onReceive casts it to one.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.HiddenBarsDialog;

import app.listeners.MainClickListener;
import app.listeners.MainFlowController;

public final class BatteryMonitor {

    public interface BatteryCallback {

    }

    public final Context context;
    /**
     * A null listener skips the low-battery warning entirely; a non-null one must be a
     * MainActivity.
     */
    public BatteryMonitor.BatteryCallback listener;
    /**
     * Replaced with a fresh object on each valid reading rather than updated in place, and stays
     * null until the first one arrives.
     */
    public BatteryStatus status;
    /**
     * Cleared once the low-battery path has unregistered it, so a later pass finds null and does
     * not try to unregister the same instance again.
     */
    public BatteryReceiver receiver;

    public BatteryMonitor(Context context) {
        this.context = context;
    }

    public final class BatteryStatus {

        public int level;
        public float voltage, temperature;
        public String health, technology;

        @Override
        public String toString() {
            return "Health: " + health + ", level: " + level + ", voltage: " + voltage + ", temp: " +
                    temperature + ", technology: " + technology;
        }
    }

    public final class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Whole percent of scale, truncated; e.g. level 45 of scale 50 gives 90. A missing
            // level defaults to -1, so the reading is dropped below.
            int batteryPct = (int) ((float) level / (float) scale * 100f);
            // EXTRA_VOLTAGE is in millivolts, so 3850 becomes 3.85 V; EXTRA_TEMPERATURE is in
            // tenths of a degree Celsius, so 312 becomes 31.2. A missing extra gives 0.
            float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f;
            float temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            if (technology == null) {
                technology = "Unknown";
            }
            // Stays empty for any health code not listed below; a missing extra falls to the
            // Unknown case.
            String health = "";
            switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health = "Unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health = "Over Heat";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health = "Over Voltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health = "Battery is Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health = "Cold";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health = "--";
                    break;
            }

            // A negative level (the -1 default when the extra is absent) or a negative scale
            // leaves status untouched, so the last valid snapshot survives.
            if (level >= 0 && scale >= 0) {
                status = new BatteryStatus();
                status.health = health;
                status.level = batteryPct;
                status.voltage = voltage;
                status.temperature = temp;
                status.technology = technology;

                // Compares the truncated percent, so level 199 of scale 1000 (19.9 percent) gives
                // 19 and counts as low, while exactly 20 does not.
                if (batteryPct < 20 && listener != null) {
                    MainActivity activity = (MainActivity) listener;
                    // An inactive activity gets no dialog and keeps the receiver registered.
                    if (activity.active) {
                        // Stop watching the battery before warning the user
                        MainFlowController controller = activity.controller;
                        if (controller != null) {
                            BatteryMonitor monitor = controller.connectionManager;
                            BatteryReceiver batteryReceiver = monitor.receiver;
                            if (batteryReceiver != null) {
                                try {
                                    monitor.context.unregisterReceiver(batteryReceiver);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                monitor.receiver = null;
                            }
                        }
                        // Under dialogLock, any open dialog is dismissed before the new one
                        // replaces activity.currentDialog.
                        synchronized (activity.dialogLock) {
                            activity.dismissDialog();
                            // Inflated with no parent, so the layout root's own size parameters do
                            // not apply; the window size is forced further down instead.
                            View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.popup_battery_low, null);
                            activity.currentDialog = new HiddenBarsDialog(activity, view, R.style.InfoDialog);
                            // The OK button is handled by MainClickListener; with
                            // setCancelable(false), back presses and outside taps do not close the
                            // dialog.
                            view.findViewById(R.id.okButton).setOnClickListener(new MainClickListener(activity));
                            activity.currentDialog.setCancelable(false);
                            activity.currentDialog.setContentView(view);
                            activity.currentDialog.show();
                            // Attributes are copied from the shown dialog's window so that only
                            // width and height change, making the dialog fill the screen.
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(activity.currentDialog.getWindow().getAttributes());
                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            activity.currentDialog.getWindow().setAttributes(params);
                        }
                    }
                }
            }
        }
    }
}
