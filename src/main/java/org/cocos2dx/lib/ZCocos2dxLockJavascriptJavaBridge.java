package org.cocos2dx.lib;

/**
 * Class used for calling JavaScript from Java.
 * 建议修改函数名称
 *
 */
public class ZCocos2dxLockJavascriptJavaBridge {
	
	/**
	 * Evaluates a fully formed JavaScript function string.
	 *
	 * @param strValue js function. <span style="color:red;">NOTE: This function should only contain one js string parameter which is used to pass data from java.</span>
	 */
	public static native int evalString(String strValue);

}
