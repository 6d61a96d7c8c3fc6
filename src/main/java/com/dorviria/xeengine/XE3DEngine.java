/*
 * Single shared entry point. It forwards lifecycle, event queueing, window and rendering calls to
 * one XEDirector and scene calls to one XESceneFilterManager. Its only state of its own is the
 * last tick time per scene, used to turn absolute timestamps into elapsed seconds. endEngine
 * clears that state, so ticks after a restart begin again from zero.
 */
package com.dorviria.xeengine;

import android.content.Context;

import com.dorviria.xeengine.sensor.XESensorHelper;
import com.dorviria.xeengine.xnative.XEDirector;
import com.dorviria.xeengine.xnative.XESceneFilterManager;
import com.dorviria.xeengine.xnative.XEWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 3D引擎的Java入口：一个XEDirector负责运行、渲染和事件队列，一个XESceneFilterManager负责场景
 */
public class XE3DEngine {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile XE3DEngine instance;

    private final XEDirector director = new XEDirector();
    private final XESceneFilterManager sceneFilterManager = new XESceneFilterManager();
    /**
     * 每个场景上次tick的时间戳(毫秒)，用来把调用方给的绝对时间换成场景需要的间隔
     */
    private final Map<String, Long> lastTickTimes = new HashMap<>();

    private XE3DEngine() {
    }

    public static XE3DEngine getInstance() {
        // The unlocked check skips locking once the instance exists. The check inside the lock
        // makes two racing first callers create only one instance.
        if (instance == null) {
            synchronized (XE3DEngine.class) {
                if (instance == null) {
                    instance = new XE3DEngine();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        XESensorHelper.init(context);
    }

    public void configResourcePath(String esPath, String libraryPath) {
        // The es path goes through a static method on XEDirector, while the library path is set on
        // this instance's director.
        XEDirector.configEsPath(esPath);
        director.configlibraryPath(libraryPath);
    }

    public boolean runEngine() {
        return director.run();
    }

    public boolean isRunning() {
        return director.isRunning();
    }

    public void endEngine() {
        // Cleared so the first tick of each scene after a restart gives 0 seconds instead of the
        // time spanning the stop.
        lastTickTimes.clear();
        director.end();
    }

    public void queueEvent(Runnable runnable) {
        director.queueEvent(runnable);
    }

    public void queueEvent(Runnable runnable, int priority) {
        director.queueEvent(runnable, priority);
    }

    public void clearBackground() {
        director.clearBackground();
    }

    public void resizeWindow(int width, int height) {
        director.resizeWindow(width, height);
    }

    public void render(String sceneId) {
        director.render(sceneId);
    }

    public XEWindow getWindow() {
        return director.getWindow();
    }

    public void loadSceneWithId(String scenePath, String sceneId) {
        sceneFilterManager.loadSceneWithId(scenePath, sceneId);
    }

    public void updateRelationLocation(float[] frame, String sceneId) {
        sceneFilterManager.updateRelationLocation(frame, sceneId);
    }

    public void updateRelationLocationWithTrackId(int trackId, float[] frame, String sceneId) {
        sceneFilterManager.updateRelationLocationWithTrackId(trackId, frame, sceneId);
    }

    /**
     * @param timestamp 绝对时间(毫秒)；场景拿到的是距同一场景上次tick的秒数，第一次为0
     */
    public void tickTimeLineAndFrameSequence(long timestamp, int deltaFrm, String sceneId) {
        // put stores the new time and returns the previous one. Example: ticks at 1000 and then
        // 1033 give 0 and then 0.033 seconds. A timestamp earlier than the last gives 0 and still
        // becomes the new base.
        Long last = lastTickTimes.put(sceneId, timestamp);
        float deltaTime = last == null || timestamp < last ? 0f : (timestamp - last) / 1000f;
        sceneFilterManager.tickTimeLineAndFrameSequence(deltaTime, deltaFrm, sceneId);
    }

    /**
     * @return {x, y, width, height}，场景或角色不存在时为null
     */
    public float[] getActorLocationFrame(String name) {
        return sceneFilterManager.getActorLocationFrame(name);
    }
}
