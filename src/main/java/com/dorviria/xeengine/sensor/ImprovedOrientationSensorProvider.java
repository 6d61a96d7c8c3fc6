/*
 * Keeps the current orientation in a quaternion array that onSensorChanged writes and
 * getQuaternion reads. A rotation-vector event overwrites the array outright. A gyroscope event is
 * integrated by rotate over the time since the previous gyroscope event, so the first one only
 * records its timestamp.
 */
package com.dorviria.xeengine.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from two sensors: each rotation-vector reading sets the absolute orientation, and
 * gyroscope readings in between turn it by the angular speed times the time since the last one.
 */
public class ImprovedOrientationSensorProvider {
    /**
     * Converts SensorEvent nanosecond timestamps to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /** w, x, y, z */
    private final float[] current = {1, 0, 0, 0};
    private long lastGyroTimestamp;

    public ImprovedOrientationSensorProvider(SensorManager sensorManager) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getQuaternionFromVector(current, event.values);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Zero means no gyroscope event yet, so there is no interval to integrate.
            if (lastGyroTimestamp != 0) {
                float dt = (event.timestamp - lastGyroTimestamp) * NS2S;
                rotate(event.values[0], event.values[1], event.values[2], dt);
            }
            lastGyroTimestamp = event.timestamp;
        }
    }

    private void rotate(float wx, float wy, float wz, float dt) {
        float speed = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
        // A near-zero rate has no axis to divide by, and a non-positive interval is skipped.
        if (speed < 1e-9f || dt <= 0) {
            return;
        }
        // Builds the unit quaternion for a turn of speed*dt radians about (wx, wy, wz); dividing
        // sin by speed normalises the axis. For example, 2 rad/s over 0.01 s turns 0.02 rad, so
        // the half angle is 0.01.
        float half = speed * dt / 2;
        float s = (float) Math.sin(half) / speed;
        float dw = (float) Math.cos(half), dx = wx * s, dy = wy * s, dz = wz * s;
        float w = current[0], x = current[1], y = current[2], z = current[3];
        // Computes current = current * delta as a Hamilton product, with delta on the right, so
        // the turn is applied in the device's own frame.
        current[0] = w * dw - x * dx - y * dy - z * dz;
        current[1] = w * dx + x * dw + y * dz - z * dy;
        current[2] = w * dy - x * dz + y * dw + z * dx;
        current[3] = w * dz + x * dy - y * dx + z * dw;
    }

    public void getQuaternion(Quaternion out) {
        out.set(current[0], current[1], current[2], current[3]);
    }
}
