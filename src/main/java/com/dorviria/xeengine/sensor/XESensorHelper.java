/*
 * Static front end that keeps one lazily created XEAccelerometer and two flags recording which
 * sensor groups are wanted, so onPause can release the sensors and onResume can register them
 * again. init must run first, because getAccelerometer builds the instance from the stored context
 * and throws without it.
 */
package com.dorviria.xeengine.sensor;

import android.content.Context;
import android.util.Log;

public class XESensorHelper {

	private static final String TAG = "jni_xeengine";

	private static boolean sAccelerometerEnabled;
	private static boolean sCompassEnabled;
	private static XEAccelerometer sAccelerometer;
	/**
	 * Application context, so the stored reference is not tied to a single activity.
	 */
	private static Context sContext;

	public static void init(Context context) {
		if (context == null) {
			throw new NullPointerException("The Context is null");
		}
		sContext = context.getApplicationContext();
		nativeSetContext(sContext);
	}

	public static void onPause() {
		if (sAccelerometerEnabled || sCompassEnabled) {
			getAccelerometer().disable();
			// disable() releases the sensor manager, so a fresh instance is needed on resume
			sAccelerometer = null;
		}
	}

	public static void onResume() {
		// After onPause the instance is null, so getAccelerometer creates a fresh one here.
		if (sAccelerometerEnabled) {
			getAccelerometer().enableAccelerometer();
		}
		if (sCompassEnabled) {
			getAccelerometer().enableCompass();
		}
	}

	public static void enableAccelerometer(boolean enabled) {
		Log.e(TAG,"enableAccelerometer.."+enabled);
		// onResume replays this flag. Passing false clears it and unregisters the accelerometer.
		sAccelerometerEnabled = enabled;
		if (sAccelerometerEnabled) {
			getAccelerometer().enableAccelerometer();
		} else if (sAccelerometer != null) {
			sAccelerometer.disableAccelerometer();
		}
	}
	public static void enebaleCompassEnabled(boolean enabled){
		Log.e(TAG,"enebaleCompassEnabled.."+enabled);
		// Same role as the accelerometer flag: onResume replays it, and false unregisters only the
		// compass listener.
		sCompassEnabled = enabled;
		if (sCompassEnabled) {
			getAccelerometer().enableCompass();
		} else if (sAccelerometer != null) {
			sAccelerometer.disableCompass();
		}
	}

	public static void setAccelerometerInterval(float interval) {
		getAccelerometer().setAccelerometerInterval(interval);
	}

	public static void setCompassInterval(float interval) {
		getAccelerometer().setCompassInterval(interval);
	}

	/**
	 * Lazily builds the single instance from the context stored by init; throws if init has not
	 * run.
	 */
	public static XEAccelerometer getAccelerometer() {
		if (sAccelerometer == null) {
			if (sContext == null) {
				throw new NullPointerException("The Context is null");
			}
			sAccelerometer = new XEAccelerometer(sContext);
		}
		return sAccelerometer;
	}

	private native static void nativeSetContext(Context context);
	/**
	 * Passes the context to native code only; sContext is left unchanged, so getAccelerometer
	 * still depends on init.
	 */
	public static void setContext(Context context) {
		nativeSetContext(context);
	}
	
}
