/*
 * Drives the native 3D engine from Java: it sets the resource and library paths, starts and stops
 * the engine, and runs the per-frame render loop. Callers queue Runnables at one of three
 * priorities, and they also queue messages and listener registrations. Each call to render or
 * render(sceneName) first runs all queued tasks, then forwards queued registrations and messages
 * to XEMessageManager, and only then asks native code to draw. Queued work runs only from inside
 * render. run needs both paths set first, through configEsPath and configlibraryPath.
 */
package com.dorviria.xeengine.xnative;

import android.text.TextUtils;

import com.dorviria.xeengine.xnative.XEMessageManager.IMessageSendListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * 3D引擎入口类
 */

public class XEDirector {

    /**
     * 单次任务队列：同一category只保留最后一个任务
     */
    public static final int PRIORITY_SINGLE = 0x00;

    /**
     * 渲染循环的队列: 优先级为普通
     */
    public static final int PRIORITY_NORMAL = 0x01;

    /**
     * 队列：优先级最低，队列超长会自动清空
     */
    public static final int PRIORITY_LOW = 0x02;

    //资源etc目录路径
    private static String esPath;
    //so资源路径
    private String libraryPath;
    /**
     * Normal-priority tasks, which run first in each frame. This is the only queue that end and
     * clearEvent empty.
     */
    private Queue<Runnable> mEventQueue = new ArrayDeque<>();
    /**
     * Low-priority tasks, which run last in each frame. They are dropped as a whole when the
     * backlog grows too long; see runQueueEvent.
     */
    private Queue<Runnable> mLowEventQueue = new ArrayDeque<>();
    /**
     * Listeners registered before the engine runs wait here until the next rendered frame hands
     * them to XEMessageManager.
     */
    private Queue<IMessageSendListener> mRegisterQueue = new ArrayDeque<>();
    /**
     * Outgoing messages, forwarded to native code during the next rendered frame.
     */
    private Queue<String> mMessageQueue = new ArrayDeque<>();

    /**
     * esPath is static, so one value is shared by every XEDirector instance.
     */
    public static void configEsPath(String esPath) {
        XEDirector.esPath = esPath;
    }

    public void configlibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }

    private native boolean nativeIsRunning();

    public boolean isRunning() {
        return nativeIsRunning();
    }

    private native boolean nativeRun(String esPath, String absPath);

    public boolean run() {
        // Both paths must be non-empty. Otherwise run returns false without calling native code.
        boolean configState = !TextUtils.isEmpty(esPath) && !TextUtils.isEmpty(libraryPath);
        if (configState) {
            return nativeRun(esPath, libraryPath);
        }
        return false;
    }

    private native void nativeEnd();


    /**
     * 引擎结束
     */
    public void end() {
        // Only the normal-priority queue is dropped; low-priority tasks, single tasks, pending
        // messages and pending registrations stay queued.
        mEventQueue.clear();
        nativeEnd();
    }

    public void clearEvent() {
        if (mEventQueue != null) {
            mEventQueue.clear();
        }
    }

    /**
     * 添加任务到等待队列中
     */
    public void queueEvent(Runnable runnable) {
        queueEvent(runnable, PRIORITY_NORMAL);
    }

    /**
     * 添加任务到等待队列中
     *
     * @param runnable 任务
     * @param priority 优先级
     */
    public void queueEvent(final Runnable runnable, int priority) {
        // Any other priority value is ignored, and the task is discarded.
        switch (priority) {
            case PRIORITY_SINGLE:

                // Only SingleTaskRunnable instances are kept; a plain Runnable given
                // PRIORITY_SINGLE is dropped. A later task with the same category replaces the
                // earlier one, so only the last one queued before a frame runs.
                if (runnable instanceof SingleTaskRunnable) {
                    SingleTaskRunnable singleTaskRunnable = (SingleTaskRunnable) runnable;
                    singleTaskRunnableMap.put(singleTaskRunnable.category(), singleTaskRunnable);
                }

                break;
            case PRIORITY_NORMAL:
                mEventQueue.add(runnable);
                break;
            case PRIORITY_LOW:
                mLowEventQueue.add(runnable);
                break;
        }
    }

    /**
     * 单次任务
     */
    public interface SingleTaskRunnable extends Runnable {

        /**
         * 任务唯一标识：同一标识在一次渲染前多次queueEvent时只保留最后一个
         */
        String category();
    }

    /**
     * Pending single tasks, keyed by category. HashMap iteration decides the order in which
     * different categories run.
     */
    private Map<String, SingleTaskRunnable> singleTaskRunnableMap = new HashMap<>();

    private void runQueueEvent() {

        // The count is taken before the normal queue is drained, so the low-queue limit below also
        // weighs this frame's normal tasks.
        int queueNum = mEventQueue.size();
        //主渲染循环里等待执行的任务
        while (!mEventQueue.isEmpty()) {
            // If a task queues another normal task, this loop runs the new task in the same frame.
            Runnable runnable = mEventQueue.poll();
            if (runnable != null) {
                runnable.run();
            }
        }

        //单次任务队列
        Queue<Runnable> runnableQueue = new ArrayDeque<>(singleTaskRunnableMap.values());
        // The map is cleared right after copying, so single tasks queued while these run wait for
        // the next frame.
        singleTaskRunnableMap.clear();

        while (!runnableQueue.isEmpty()) {
            Runnable runnable = runnableQueue.poll();
            if (runnable != null) {
                runnable.run();
            }
        }

        // For example, 30 normal tasks this frame plus 80 low tasks gives 110, which is over 100,
        // so all 80 low tasks are dropped unrun. With 20 normal tasks the total is exactly 100,
        // and all 80 low tasks run.
        if (mLowEventQueue.size() + queueNum > 100) {
            mLowEventQueue.clear();
        }
        //低优先级任务
        while (!mLowEventQueue.isEmpty()) {
            Runnable runnable = mLowEventQueue.poll();
            if (runnable != null) {
                runnable.run();
            }
        }

    }

    private void transEvent() {

        //监听注册队列
        if (mRegisterQueue != null && !mRegisterQueue.isEmpty()) {
            for (IMessageSendListener listener : mRegisterQueue) {
                XEMessageManager.getInstace().registerMessageSendListener(listener);
            }
            // The queue is cleared after the loop, not during it, because removing from an
            // ArrayDeque during a for-each iteration throws ConcurrentModificationException.
            mRegisterQueue.clear();
        }

        //消息转发
        if (mMessageQueue != null && !mMessageQueue.isEmpty()) {
            for (String message : mMessageQueue) {
                XEMessageManager.getInstace().dispatchMessage(message);
            }

            mMessageQueue.clear();
        }
    }

    private native void nativeRender();

    /**
     * 渲染循环
     */
    public void render() {
        // A stopped engine leaves all queues untouched, so queued tasks and messages wait for a
        // frame rendered while the engine runs.
        if (!isRunning()) {
            return;
        }
        //执行队列
        runQueueEvent();

        //消息处理
        transEvent();

        nativeRender();
    }

    private native void nativeRenderScene(String sceneName);

    /**
     * 渲染场景循环
     */
    public void render(String sceneName) {
        if (!isRunning()) {
            return;
        }
        //执行队列
        runQueueEvent();

        //消息处理
        transEvent();

        // Same frame steps as render(), ending in a native draw of the named scene.
        nativeRenderScene(sceneName);
    }

    private native void nativeResizeWindow(float width, float height);

    /**
     * 重置窗口
     */
    public void resizeWindow(float width, float height) {
        nativeResizeWindow(width, height);
    }

    private native long nativeGetWindow();

    /**
     * 获取主渲染循环window
     */
    public XEWindow getWindow() {
        long ptr = nativeGetWindow();
        // A non-positive native window pointer yields null.
        return ptr > 0 ? new XEWindow(ptr) : null;
    }

    /**
     * 转发消息
     */
    public void dispatchMessage(String msg) {
        // Null or empty messages are dropped. Others go out on the next rendered frame, not
        // immediately.
        if (!TextUtils.isEmpty(msg)) {
            mMessageQueue.add(msg);
        }
    }

    /**
     * 注册监听，监听引擎消息
     */
    public void registerMessageSendListener(IMessageSendListener messageSendListener) {
        // While the engine is stopped the listener is only queued, and it is registered during the
        // next rendered frame.
        if (isRunning()) {
            XEMessageManager.getInstace().registerMessageSendListener(messageSendListener);
        } else {
            mRegisterQueue.add(messageSendListener);
        }
    }

    /**
     * 取消监听
     */
    public void unRegisterMessageSendListener(IMessageSendListener messageSendListener) {
        // Removes the listener from both the manager and the pending queue, so a listener
        // unregistered before the engine started is never registered later.
        XEMessageManager.getInstace().unRegisterMessageSendListener(messageSendListener);

        if (mRegisterQueue != null) {
            mRegisterQueue.remove(messageSendListener);
        }
    }

    private native boolean nativeARIsActive();

    /**
     * AR模式是否被激活
     */
    public boolean arIsActive() {
        return nativeARIsActive();
    }

    private native void nativeActiveARSupport(boolean activeAr, boolean clearBackground);

    /**
     * 激活AR特性相关支持
     *
     * @param activeAr        true 进入ar模式
     * @param clearBackground 是否需要清除背景
     */
    public void activeARSupport(boolean activeAr, boolean clearBackground) {
        nativeActiveARSupport(activeAr, clearBackground);
    }

    private native void nativeRegisterARModule(long nativePtr);

    /**
     * 注册外部ar通道
     */
    public void registerARModule(long xeaSlam) {
        // The given native handle is passed straight through, with no check that it is positive.
        nativeRegisterARModule(xeaSlam);
    }

    private native void nativeClearBackground();

    /**
     * 清除背景颜色
     */
    public void clearBackground() {
        nativeClearBackground();
    }

    private native void nativeEnableClearColor(boolean clearColor);

    /**
     * 开启clearColor
     */
    public void enableClearColor(boolean clearColor) {
        nativeEnableClearColor(clearColor);
    }


    private native String nativeGetBasePath();

    /**
     * 获取资源路径
     */
    public String getBasePath() {
        // Returns the value given to configEsPath, not the result of the native path query.
        return esPath;
    }

    private native String nativeGetLibraryPath();

    /**
     * 获取so路径
     */
    public String getLibraryPath() {
        // Returns the field set by configlibraryPath, not the native query result.
        return libraryPath;
    }

}
