/*
 * Lazily created singleton that hands a script engine's native handle to native code and later
 * detaches it.
 */
package com.dorviria.xeengine.xnative;

public class XEScriptEngineManager {
    static XEScriptEngineManager scriptEngineManager;

    public static XEScriptEngineManager getInstance(){
        if (scriptEngineManager == null){
            scriptEngineManager = new XEScriptEngineManager();
        }
        return scriptEngineManager;
    }

    public void setScriptEngine(XEScriptEngine scriptEngine) {
        nativeSetScriptEngine(scriptEngine.getNative());
    }

    public void removeScriptEngine(XEScriptEngine scriptEngine) {
        // The native registration is removed before the engine's own handle is cleared; the native
        // call takes no argument, so it detaches whichever engine is currently set.
        nativeRemoveScriptEngine();
        scriptEngine.clearNative();
    }

    private native void nativeSetScriptEngine(long nativeEngine);
    private native void nativeRemoveScriptEngine();
}
