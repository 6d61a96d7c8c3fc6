/*
 * Looks up resource ids by type and name in the app's own package through Resources.getIdentifier.
 */
package org.cocos2dx.lua;

import android.content.Context;

/**
 * Resources are looked up by name, so the screens of this package need no R class of their own.
 */
public class Utility {
	/** 0 when there is no such resource. */
	public static int getResIdByName(Context ctx, String defType, String name) {
		// Example: defType "layout" and name "main" give the id of the main layout.
		return ctx.getResources().getIdentifier(name, defType, getPackageName(ctx));
	}

	/** The package of the resources and of the generated R class. */
	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}
}
