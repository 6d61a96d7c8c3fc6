/*
 * Runs XESensorHelper against Robolectric's sensor manager, with an accelerometer, a gyroscope and
 * a rotation-vector sensor added, and checks what reaches the engine through XEEngineStandIn.
 * Accelerometer readings are forwarded only while the engine runs. Orientation from the rotation
 * vector and the gyroscope is handed over at render. Turning sensors off or pausing unregisters
 * listeners, and onResume registers them again. setUp resets the recorder, initialises the engine
 * with the application context and leaves both sensors off; tearDown ends the engine.
 */
package com.dorviria.xeengine.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.standin.XEEngineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class XESensorHelperTest {
    /**
     * getInstance gives every test the same engine, which is why setUp resets the recorder and
     * tearDown ends the engine.
     */
    private final XE3DEngine engine = XE3DEngine.getInstance();
    private ShadowSensorManager sensors;
    private Sensor accelerometer, gyroscope, rotation;

    @Before
    public void setUp() {
        XEEngineStandIn.reset();
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // Each sensor is registered with the shadow manager so it can be found by type. The fields
        // keep them so events below can name their source.
        accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        gyroscope = add(Sensor.TYPE_GYROSCOPE);
        rotation = add(Sensor.TYPE_ROTATION_VECTOR);
        engine.init(context);
        engine.configResourcePath("/sdcard/E30/internal", "/data/lib");
        // Drops an accelerometer kept from an earlier test, so the next one is built on this host.
        XESensorHelper.enableAccelerometer(true);
        XESensorHelper.onPause();
        // Both sensors are left off, so each test enables only what it checks and the listener
        // counts in the last test start from zero.
        XESensorHelper.enableAccelerometer(false);
        XESensorHelper.enebaleCompassEnabled(false);
    }

    @After
    public void tearDown() {
        engine.endEngine();
    }

    /**
     * Creates a shadow sensor of the given type, adds it to the manager and returns it for
     * building events.
     */
    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    @Test
    public void accelerometerReadingsReachTheRunningEngine() {
        XESensorHelper.enableAccelerometer(true);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1, 2, 9.8f}).setTimestamp(5).build());
        // The engine is not running yet, so this reading is dropped.
        assertNull(XEEngineStandIn.getAcceleration());

        engine.runEngine();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1, 2, 9.8f}).setTimestamp(7).build());
        assertArrayEquals(new float[]{1, 2, 9.8f}, XEEngineStandIn.getAcceleration(), 0);
        // The event's own timestamp, 7, is passed on along with the values.
        assertEquals(7, XEEngineStandIn.getAccelerationTime());
    }

    @Test
    public void orientationFromRotationVectorAndGyroscopeReachesTheEngineAtRender() {
        engine.runEngine();
        XESensorHelper.enebaleCompassEnabled(true);
        // s and c are the sine and cosine of pi/8, the half angle of a pi/4 rotation, laid out as
        // a rotation-vector quaternion (x, y, z, w).
        float s = (float) Math.sin(Math.PI / 8), c = (float) Math.cos(Math.PI / 8);
        // A quarter turn about z.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, 0, s, c}).setTimestamp(1).build(), rotation);
        // Even with the engine running, nothing is handed over until render.
        assertNull(XEEngineStandIn.getQuaternion());
        engine.render("s");
        // The engine receives w first and the z part negated: (c, 0, 0, -s).
        assertArrayEquals(new float[]{c, 0, 0, -s}, XEEngineStandIn.getQuaternion(), 1e-6f);

        // Then the gyroscope turns it on by pi/4 rad/s for 0.5 s about z: a half turn in all.
        float[] spin = {0, 0, (float) Math.PI / 2};
        // The timestamps are nanoseconds 0.5 s apart. At pi/2 rad/s that span adds pi/4 to the
        // pi/4 from the rotation vector.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(spin).setTimestamp(1_000_000_000L).build(), gyroscope);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(spin).setTimestamp(1_500_000_000L).build(), gyroscope);
        engine.render("s");
        float h = (float) Math.sqrt(0.5);
        // The total is pi/2, so the half angle is pi/4 and its cosine and sine are both sqrt(0.5),
        // here h.
        assertArrayEquals(new float[]{h, 0, 0, -h}, XEEngineStandIn.getQuaternion(), 1e-6f);
    }

    @Test
    public void sensorsTurnedOffOrPausedStopListeningAndResumeBringsThemBack() {
        XESensorHelper.enableAccelerometer(true);
        XESensorHelper.enableAccelerometer(false);
        XESensorHelper.enebaleCompassEnabled(true);
        XESensorHelper.enebaleCompassEnabled(false);
        // Enabling and then disabling each sensor leaves no listener registered with the manager.
        assertTrue(sensors.getListeners().isEmpty());

        XESensorHelper.enebaleCompassEnabled(true);
        XESensorHelper.onPause();
        // With only the compass left on, onPause unregisters it and onResume brings back exactly
        // one listener.
        assertTrue(sensors.getListeners().isEmpty());
        XESensorHelper.onResume();
        assertEquals(1, sensors.getListeners().size());
    }
}
