/*
 * The engine queues runOnGLThread tasks on its GLSurfaceView; here a HandlerThread takes them,
 * dropping posts once onDestroy quits it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's activity. The real one loads the game's native library and
 * renders the Lua game on a GLSurfaceView; this one draws nothing and runs the tasks handed to
 * runOnGLThread in order on one "GL" thread of its own.
 */
public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private HandlerThread glThread;
	private Handler glHandler;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		Cocos2dxHelper.init(this);
		glThread = new HandlerThread("GLThread");
		glThread.start();
		glHandler = new Handler(glThread.getLooper());
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		glThread.quitSafely();
	}

	public void runOnGLThread(Runnable runnable) {
		glHandler.post(runnable);
	}

	/** The GL thread's looper, for the start and the tests to run it. */
	public Looper getGLLooper() {
		return glThread.getLooper();
	}
}
