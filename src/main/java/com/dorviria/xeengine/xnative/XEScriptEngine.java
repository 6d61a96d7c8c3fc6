/*
 * Script engine exposing its native handle and script execution methods.
 */
package com.dorviria.xeengine.xnative;

public interface XEScriptEngine {
    long getNative();
    void clearNative();
    void executeScriptFile(String file);
    void executeScriptString(String string);
}
