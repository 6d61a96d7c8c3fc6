/*
 * Before Cocos2dxActivity.onCreate calls init, the writable path is null.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's helper: only the writable path, which the engine takes
 * from the activity's files directory.
 */
public class Cocos2dxHelper {
	private static String sFileDirectory;

	static void init(Activity activity) {
		sFileDirectory = activity.getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return sFileDirectory;
	}
}
