/*
 * Tracks battery state from system battery broadcasts and turns each usable reading into a
 * BatteryStatus snapshot. registerBatteryReciver installs the inner receiver, and each broadcast
 * is parsed in onReceive and passed to onBatteryStatusUpdate. That method stores the reading as
 * the latest status and calls the listener when the level is under the threshold.
 * getLastBatteryStatus returns null until the first valid broadcast arrives, and
 * unregisterBatteryReciever detaches the receiver so that it can be registered again later.
 */
package com.cyteria.ixlanor.ai.plumbing.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import androidx.annotation.Nullable;

public class BatteryMonitor
{
    private final Context _context;
    private BatteryLowListener _listener;
    private BatteryReceiver _batteryReceiver;
    private BatteryStatus _lastBatteryStatus;

    public BatteryMonitor(Context context)
    {
        _context = context;
    }

    public void setListener(BatteryLowListener listener)
    {
        _listener = listener;
    }

    /**
     * Does nothing while a receiver is already held, so repeated calls never register a second
     * receiver. Both the battery-changed and battery-low actions reach the same onReceive.
     */
    public void registerBatteryReciver()
    {
        if (_batteryReceiver == null)
        {
            _batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);

            _context.registerReceiver(_batteryReceiver, filter);
        }
    }

    /**
     * Unregistering a receiver the context does not know throws IllegalArgumentException, which is
     * caught and logged. The field is cleared either way, so a later register call creates a fresh
     * receiver.
     */
    public void unregisterBatteryReciever()
    {
        if (_batteryReceiver != null)
        {
            try
            {
                _context.unregisterReceiver(_batteryReceiver);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            _batteryReceiver = null;
        }
    }

    /**
     * Every valid reading replaces the stored one, but the listener is told only when the level is
     * strictly below 20, so a reading of exactly 20 does not fire. The listener is called again on
     * each further low reading, not just once.
     */
    private void onBatteryStatusUpdate(BatteryStatus batteryStatus)
    {
        _lastBatteryStatus = batteryStatus;
        if (batteryStatus.getLevel() < BatteryReceiver.BATTERY_THRESHOLD && _listener != null)
            _listener.onBatteryLow(batteryStatus);
    }

    @Nullable
    public BatteryStatus getLastBatteryStatus()
    {
        return _lastBatteryStatus;
    }

    public class BatteryReceiver extends BroadcastReceiver
    {
        /**
         * Percentage limit, compared against levels that onReceive has already scaled to 0..100.
         */
        public static final float BATTERY_THRESHOLD = 20.0f;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing level becomes -1, which the final check uses to drop the reading. The
            // scale defaults to 100, so a level already given as a percentage passes through
            // unchanged.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            // Example: level 45 of scale 50 gives 0.9 * 100 = 90. The cast truncates, so 2 of 3
            // gives 66. A missing EXTRA_LEVEL defaults to -1, so the reading is dropped below.
            int percentage = (int) ((level / (float) scale) * 100.0f);

            // Voltage arrives in millivolts, so 4200 becomes 4.2.
            final int vInt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            float volt = vInt / 1000.0f;

            // Temperature arrives in tenths of a degree, so 305 becomes 30.5.
            final int currTempTimes10 = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            float temp = currTempTimes10 / 10.0f;

            String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            if (tech == null)
                tech = "Unknown";

            String health = "";

            // A health code not listed below leaves the string empty.
            switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN))
            {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health = "Cold";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health = "Battery is Dead";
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
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health = "Unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health = "--";
                    break;
            }

            // Readings without a level are discarded: they neither replace the last status nor
            // reach the listener.
            if (level >= 0 && scale >= 0)
            {
                onBatteryStatusUpdate(new BatteryStatus(health, percentage, volt, temp, tech));
            }

        }
    }

    /**
     * Snapshot of one broadcast whose fields are set only in the constructor. As a non-static
     * inner class, each instance is created through its BatteryMonitor.
     */
    public class BatteryStatus
    {
        private String _health;
        private int _level;
        private float _voltage;
        private float _temp;
        private String _technology;

        public BatteryStatus(String health, int level, float voltage, float temp, String technology)
        {
            this._health = health;
            this._level = level;
            this._voltage = voltage;
            this._temp = temp;
            this._technology = technology;
        }

        public float getTemp()
        {
            return _temp;
        }

        public float getVoltage()
        {
            return _voltage;
        }

        public int getLevel()
        {
            return _level;
        }

        public String getHealth()
        {
            return _health;
        }

        public String getTechnology()
        {
            return _technology;
        }

        @Override
        public String toString()
        {
            return "Health: " + _health + ", level: " + _level + ", voltage: " + _voltage + ", temp: " + _temp + ", technology: " + _technology;
        }
    }

    /**
     * Called from onBatteryStatusUpdate for each reading below the threshold, with that reading as
     * the argument.
     */
    public interface BatteryLowListener
    {
        void onBatteryLow(BatteryStatus batteryStatus);
    }
}
