/*
 * Forwards gyroscope rotation rates to a single listener. Registration with the sensor service
 * happens in the constructor. Events reach the listener as long as one is set. Clearing the
 * listener also unregisters from the sensor service.
 */
package ai.dordevik.nura.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Gyroscope readings (rotation rates around x, y, z in rad/s). Listens from construction;
 * setListener(null) stops listening.
 */
public class Gyroscope implements SensorEventListener {
    public interface Listener {
        void onRotation(float rx, float ry, float rz);
    }

    private final SensorManager sensorManager;
    private volatile Listener listener;

    public Gyroscope(Context context) {
        // Uses the application context, so the sensor service does not keep an Activity alive.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // On devices without a gyroscope nothing is registered and no events arrive.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // After this, setting a non-null listener again does not register again, so no further
        // events come.
        if (listener == null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The volatile field is read once into a local, so a listener cleared at the same moment
        // cannot cause a null call.
        Listener l = listener;
        if (l != null) l.onRotation(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
