package app.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The phone's tilt sensor (accelerometer). The scanner registers this store with the sensor
 * manager while the level is shown, and each reading goes to the current listener.
 */
public final class HardwareInfoStore implements SensorEventListener {
    public final SensorManager sensorManager;
    public final Sensor sensor;
    public Listener listener;

    public HardwareInfoStore(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Listener current = listener;
        if (current != null) {
            current.onTilt(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Receives the acceleration along the phone's x, y and z axes, in m/s².
     */
    public interface Listener {
        void onTilt(float x, float y, float z);
    }

    public interface ScanCallback {
    }

    /**
     * The phone's tilt for the level, in degrees from upright (-90 to 90): horizontal about the
     * phone's long axis, vertical about its short axis. Each reading updates it.
     */
    public static final class Tilt implements Listener {
        public volatile float horizontal;
        public volatile float vertical;

        @Override
        public void onTilt(float x, float y, float z) {
            horizontal = (float) Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
            vertical = (float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        }
    }
}
