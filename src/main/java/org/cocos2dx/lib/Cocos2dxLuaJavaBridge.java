/*
 * Declares the native calls Java uses to reach Lua. A Lua function is named either by its global
 * name or by an integer id, and it always gets one string. Ids are retained and released so that
 * the Lua side keeps the function until Java has finished with it.
 */
package org.cocos2dx.lib;

/**
 * Only static native methods live here, so calling any of them before the native library that
 * implements them is loaded throws UnsatisfiedLinkError.
 */
public class Cocos2dxLuaJavaBridge {
	/**
	 * Retains a lua function.
	 *
	 * @param luaFunctionId lua function.
	 */
	public static native int retainLuaFunction(int luaFunctionId);

	/**
	 * Releases a lua function.
	 *
	 * @param luaFunctionId lua function.
	 */
	public static native int releaseLuaFunction(int luaFunctionId);

	/**
	 * Calls a global Lua function with a string argument.
	 *
	 * @param functionName global lua function name.
	 * @param strValue string passed to the lua function. <span style="color:red;">NOTE: This function should only contain one lua string parameter which is used to pass data from java.</span>
	 */
	public static native int callLuaGlobalFunctionWithString(String functionName,String strValue);

	/**
	 * Calls a Lua function with a string argument.
	 *
	 * @param functionId lua function id.
	 * @param strValue string passed to the lua function. <span style="color:red;">NOTE: This function should only contain one lua string parameter which is used to pass data from java.</span>
	 */
	public static native int callLuaFunctionWithString(int functionId,String strValue);
}
