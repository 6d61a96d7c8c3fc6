/*
 * Serves as the base for tests that need the game running: each test builds a fresh AppActivity
 * after clearing the calls recorded on the Lua bridge. lua() pumps the main and GL loopers until
 * enough calls arrive, and json() unpacks the escaped JSON of one recorded call.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.ShadowCocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game's activity; Lua's side of the bridge is the shadow stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	AppActivity activity;

	@Before
	public void startGame() {
		// The reset runs before the activity is built, so calls made during start-up are kept and
		// calls from earlier tests are dropped.
		ShadowCocos2dxLuaJavaBridge.reset();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Runs the main looper and the GL thread until Lua has had count calls or 20 s have passed. */
	List<String> lua(int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (ShadowCocos2dxLuaJavaBridge.calls.size() < count && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(activity.getGLLooper()).idle();
			Thread.sleep(10);
		}
		// A final idle runs whatever the last call posted, so lua(0) still flushes pending work
		// without waiting.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity.getGLLooper()).idle();
		// The copy keeps later calls from changing the list the caller holds.
		return new ArrayList<>(ShadowCocos2dxLuaJavaBridge.calls);
	}

	/** The JSON a Lua call such as {@code 9 <- "{\"a\":1}"} was handed. */
	static JSONObject json(String call) throws JSONException {
		String quoted = call.substring(call.indexOf(" <- ") + 4);
		// For 9 <- "{\"a\":1}", the text after the arrow loses its outer quotes, then escaped
		// quotes and backslashes are restored, giving {"a":1}.
		return new JSONObject(quoted.substring(1, quoted.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\"));
	}
}
