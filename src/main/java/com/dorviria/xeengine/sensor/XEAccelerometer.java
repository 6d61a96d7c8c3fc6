/*
 * Turns accelerometer readings into screen-aligned x/y values for the native engine, and gyroscope
 * and rotation-vector readings into orientation quaternions passed to native code through the
 * engine's task queue. The outer class listens to the accelerometer itself, while a nested
 * listener handles gyro and rotation events by feeding the static provider and reading a
 * quaternion back. An instance is built first, then enabled and disabled per sensor group;
 * disable() drops the sensor manager, the sensors and the shared provider, which ends the
 * instance's use.
 */
package com.dorviria.xeengine.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.xnative.XEDirector;

/**
 * Wrapper class for the accelerometer and the rotation sensors feeding the native engine.
 */
public class XEAccelerometer implements SensorEventListener {
	private static final String TAG = "jni_xeengine";
    /**
     * The UI delay preset (2). registerListener reads 0 to 3 as delay presets and
     * larger values as microseconds.
     */
    private static final int SENSOR_DELAY_DEFAULT = SensorManager.SENSOR_DELAY_UI;

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * Display rotation captured once at construction; any value other than ROTATION_0 makes
     * onSensorChanged swap the x and y axes.
     */
    private int mNaturalOrientation;

    private QuaternionSensorEventListener sensorEventListener;
    private Sensor sensorGyro;
    private Sensor sensorRotation;
    /**
     * Static, so it is shared by every instance: a new instance replaces it, and disable() on any
     * instance nulls it, which the nested listener checks before each use.
     */
    static ImprovedOrientationSensorProvider provider;

    public XEAccelerometer(Context context) {
        mContext = context.getApplicationContext();
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        if(mSensorManager != null){
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Created only when a sensor manager exists; otherwise the field keeps whatever an
            // earlier instance left there.
            provider=new ImprovedOrientationSensorProvider(mSensorManager);
            sensorGyro=mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorRotation=mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null)
        	mNaturalOrientation = windowManager.getDefaultDisplay().getOrientation();
    }

    public void enableAccelerometer() {
        // Needs a non-null sensor manager, so it must run after a construction that found one and
        // before disable().
        mSensorManager.registerListener(this, mAccelerometer, SENSOR_DELAY_DEFAULT);
    }
    public  void enableCompass() {
        // Created once and reused, so disableCompass unregisters the same object that was
        // registered here.
        if(sensorEventListener==null)
            sensorEventListener=new QuaternionSensorEventListener();
        // Either sensor may be absent on the device; each present one is registered on its own,
        // and both feed the same listener.
        if(sensorGyro!=null)
            mSensorManager.registerListener(sensorEventListener,sensorGyro,SENSOR_DELAY_DEFAULT);
        if(sensorRotation!=null)
            mSensorManager.registerListener(sensorEventListener,sensorRotation,SENSOR_DELAY_DEFAULT);
    }
    public void disableAccelerometer() {
        mSensorManager.unregisterListener(this);
    }
    public void disableCompass() {
        if(sensorEventListener!=null)
            mSensorManager.unregisterListener(sensorEventListener);
    }
    public void setAccelerometerInterval(float interval) {
        // interval is in seconds and the call takes microseconds, so 0.02 becomes 20000. A listener
        // already registered for the sensor is refused, so it is unregistered first.
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.registerListener(this, mAccelerometer, (int)(interval * 1000000));
    }
    public void setCompassInterval(float interval) {

    }

    public void disable() {
            if(mSensorManager != null){
                mSensorManager.unregisterListener(this);
                if(sensorEventListener!=null) {
                    // Unregistered per sensor; the listener is then dropped so a later
                    // enableCompass would build a new one.
                    mSensorManager.unregisterListener(sensorEventListener, sensorGyro);
                    mSensorManager.unregisterListener(sensorEventListener, sensorRotation);
                    sensorEventListener = null;
                }
                mSensorManager = null;
            }
        sensorGyro=null;
        sensorRotation=null;
        provider=null;
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            // Swap the axes when the device's natural orientation differs from the current one
            int orientation = mContext.getResources().getConfiguration().orientation;
            // Example: landscape with a captured rotation other than 0 and a reading of (1, 2)
            // gives x = -2, y = 1.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE && mNaturalOrientation != Surface.ROTATION_0){
                x = -event.values[1];
                y = event.values[0];
            }
            else if(orientation == Configuration.ORIENTATION_PORTRAIT && mNaturalOrientation != Surface.ROTATION_0){
                x = event.values[1];
                y = - event.values[0];
            }
            WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            int rotation = 0;
            if(windowManager != null)
            	rotation = windowManager.getDefaultDisplay().getRotation();

            // Applied after the swap. Continuing the example, ROTATION_180 turns (-2, 1) into (2,
            // -1).
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                // handles reverse orientations
                x = -x;
                y = -y;
            }
            // Readings are dropped while the engine is not running; z and the event timestamp pass
            // through unchanged.
            if(XE3DEngine.getInstance().isRunning())
            	nativeOnSensorChanged(x, y, event.values[2], event.timestamp);
        }
    }
    static native void nativeSensorQuatUpdate(float w, float x, float y, float z);
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // No implementation
    }
    
    private native static void nativeOnSensorChanged(float x, float y, float z, long timeStamp);

    public class QuaternionSensorEventListener implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The provider check guards against disable() having nulled the static field between
            // registration and this event.
            if(XE3DEngine.getInstance().isRunning()&&XEAccelerometer.provider!=null){
                XEAccelerometer.provider.onSensorChanged(event);
                // A fresh quaternion per event, so each queued task keeps its own values instead
                // of sharing one that the next event would overwrite.
                final Quaternion quaternion=new Quaternion();
                XEAccelerometer.provider.getQuaternion(quaternion);
                // Running state is checked again before queueing, since the provider update above
                // may take time.
                if(XE3DEngine.getInstance().isRunning())
                    XE3DEngine.getInstance().queueEvent(new XEDirector.SingleTaskRunnable() {
                        @Override
                        public String category() {
                            return "SensorTask";
                        }

                        @Override
                        public void run() {
                            // Only the Z component is negated before crossing into native code; W,
                            // X and Y are passed as read.
                            XEAccelerometer.nativeSensorQuatUpdate(quaternion.getW(),quaternion.getX(),quaternion.getY(),-quaternion.getZ());
                        }
                    }, 0);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
