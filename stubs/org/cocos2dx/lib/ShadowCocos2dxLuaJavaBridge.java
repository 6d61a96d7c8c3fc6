/*
 * No Lua runs: each native returns 0, retains are not counted, and the static lists grow until
 * reset clears them.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Lua side of the bridge: the natives of Cocos2dxLuaJavaBridge live in the
 * engine's Lua VM. Each call to a Lua function or global is printed (e.g. {@code lua 7 <- "1234"})
 * and kept in {@link #calls}; each release is kept in {@link #released}.
 */
@Implements(Cocos2dxLuaJavaBridge.class)
public class ShadowCocos2dxLuaJavaBridge {
	/** Every call, as printed: {@code 7 <- "1234"} or {@code G_Name <- ""}. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Integer> released = Collections.synchronizedList(new ArrayList<Integer>());

	@Implementation
	protected static int retainLuaFunction(int luaFunctionId) {
		return 0;
	}

	@Implementation
	protected static int releaseLuaFunction(int luaFunctionId) {
		released.add(luaFunctionId);
		return 0;
	}

	@Implementation
	protected static int callLuaGlobalFunctionWithString(String functionName, String strValue) {
		return call(functionName, strValue);
	}

	@Implementation
	protected static int callLuaFunctionWithString(int functionId, String strValue) {
		return call(String.valueOf(functionId), strValue);
	}

	private static int call(String target, String value) {
		String line = target + " <- " + (value == null ? "nil"
				: "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"");
		calls.add(line);
		System.out.println("lua " + line);
		return 0;
	}

	public static void reset() {
		calls.clear();
		released.clear();
	}
}
