/*
 * Forwards scene commands to native code: loading and unloading scenes by id, switching the
 * camera, toggling recording, feeding location frames and advancing the timeline. Each of these
 * commands is wrapped in a Runnable and handed to the engine singleton's queueEvent, so the native
 * work runs later, when the queue is drained, not inside the caller's call. Arguments are captured
 * as final locals, so strings and numbers keep their call-time values, while a float[] is captured
 * by reference and later caller edits to it can be seen when the event runs. Only
 * getActorLocationFrame calls native code directly.
 */
package com.dorviria.xeengine.xnative;

import com.dorviria.xeengine.XE3DEngine;

public class XESceneFilterManager {

    /**
     * The path and id are captured now, but loading happens only when the engine runs the queued
     * event, so the scene may not yet be loaded when this method returns.
     */
    public void loadSceneWithId(final String scenePath,final String sceneId){
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeLoadSceneWithId(scenePath,sceneId);
            }
        });
    }

    public void setFrontCamera(final boolean front) {
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeRotateCamera(front);
            }
        });
    }

    public void setBeginRecord(final boolean record){
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeEnabledRecoreding(record);
            }
        });

    }

    public void unloadScene(final String sceneId){
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeUnloadScene(sceneId);
            }
        });
    }

    public void updateRelationLocation(final float[] frame,final String sceneId){
        // Frames that are null or hold fewer than four floats are dropped without queueing
        // anything; for example, a length-3 array does nothing, while a length-4 or longer array
        // is queued as is.
        if(null!=frame&&frame.length>=4){
            XE3DEngine.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeUpdateRelationLocationFrame(frame ,sceneId);
                }
            });
        }
    }

    public void updateRelationLocationWithTrackId(final int trackId,final float[] frame,final String sceneId){
        if(null!=frame&&frame.length>=4){
            XE3DEngine.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeUpdateRelationLocationFrameWithTrackId(trackId,frame ,sceneId);
                }
            });
        }
    }

    public void tickTimeLineAndFrameSequence(final float deltaTime,final int deltaFrm,final String sceneId){
        XE3DEngine.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeTickTimeLineAndFrameSequence(deltaTime,deltaFrm,sceneId);
            }
        });
    }

    /**
     * Unlike the other methods, this bypasses the event queue and calls native code on the
     * caller's thread, returning the array the native side produces.
     */
    public float[] getActorLocationFrame(String sceneId){
        return nativeGetActorLocationFrame(sceneId);
    }

    final native void nativeLoadSceneWithId(String scenePath, String sceneId);
    final native void nativeUnloadScene(String sceneId);
    final native void nativeTickTimeLineAndFrameSequence(float deltaTime, int deltaFrm, String sceneId);
    final native void nativeRotateCamera(boolean front);
    final native void nativeUpdateRelationLocationFrame(float[] frame,String sceneId);
    final native void nativeUpdateRelationLocationFrameWithTrackId(int trackId,float[] frame,String sceneId);
    final native void nativeEnabledRecoreding(boolean enabled);

    private native float[] nativeGetActorLocationFrame(String sceneId);

}
