/*
 * Runs Runnables on four fixed-size thread pools chosen by an int type constant, creating each
 * pool on first use inside the synchronized execute. Every pool keeps core and maximum size equal
 * and uses an unbounded LinkedBlockingQueue, so extra tasks wait in the queue instead of adding
 * threads. Pools are held in static fields shared by execute, getThreadPool and the shutdown
 * methods. A reset shuts a pool down and nulls its field, so the next execute of that type builds
 * a new pool. MomoThreadFactory names each pool's threads and sets their priority from the same
 * type constant.
 */
package com.dorviria.scan.utils;

import android.text.TextUtils;

import com.dorviria.scan.app.MAppContext;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具集 请通过此类调用线程池
 */
public class ThreadUtils {

    private static String TAG = "momo";

    // 线程池

    private static final int INNER_THREAD_SIZE = 2;

    /**
     * In the main process the right-now pool gets this many threads; in any other process it gets
     * five fewer.
     */
    private static final int RIGHT_NOW_THREAD_SIZE = 10;

    private static final int RIGHT_NOW_LOCAL_THREAD_SIZE = 3;

    private static final int MESSAGE_THREAD_SIZE = 1;

    /**
     * Each pool field stays null until the first execute of its type and becomes null again after
     * a reset.
     */
    private static MThreadPoolExecutor innerPool = null;

    private static MThreadPoolExecutor rightNowPool = null;

    private static MThreadPoolExecutor localPool = null;

    private static MThreadPoolExecutor messagePool = null;



    // 线程池类型
    public static final int TYPE_INNER = 1;

    /**
     * These values select the pool in execute, getThreadPool and shutDown, and the thread priority
     * in MomoThreadFactory.
     */
    public static final int TYPE_RIGHT_NOW = 2;

    public static final int TYPE_RIGHT_NOW_LOCAL = 3;

    public static final int TYPE_MESSAGE = 4;


      private static void exec(MThreadPoolExecutor mThreadPoolExecutor, Runnable task) {
    mThreadPoolExecutor.execute(task);
  }



  /**
     * 执行一个线程
     */
    public static synchronized void execute(int type, Runnable task) {
        // Synchronization keeps two callers from each creating a pool for the same type. An
        // unknown type falls through to default, and the task is then never run.
        switch (type) {
            case TYPE_INNER: // 执行 TYPE_INNER 类型线程池
                if (innerPool == null) {
                    // Zero keep-alive with equal core and maximum sizes means the thread count
                    // never goes above two, however many tasks are queued.
                    innerPool = new MThreadPoolExecutor("inner", INNER_THREAD_SIZE,
                            INNER_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                }
                exec(innerPool, task);
                break;
            case TYPE_RIGHT_NOW: // 执行 TYPE_RIGHT_NOW 类型线程池
                if (rightNowPool == null) {
                  // Compares the package name with the current process name to tell the main
                  // process apart; for example, ten threads there and five in any other process.
                  if(TextUtils.equals(MAppContext.getPackageName(),MAppContext.getCurrentProcessName())){
                    rightNowPool =
                        new MThreadPoolExecutor("main net", RIGHT_NOW_THREAD_SIZE,
                            RIGHT_NOW_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                  }else{
                    rightNowPool =
                        new MThreadPoolExecutor("other net", RIGHT_NOW_THREAD_SIZE - 5,
                            RIGHT_NOW_THREAD_SIZE - 5,  0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                  }
                }
                // If the pool was built in another branch, it is still reused here, since the null
                // check runs only once per pool lifetime.
                exec(rightNowPool, task);
                break;
            case TYPE_RIGHT_NOW_LOCAL: // 执行 TYPE_RIGHT_NOW_LOCAL 类型线程池
                if (localPool == null) {
                    localPool = new MThreadPoolExecutor("local", RIGHT_NOW_LOCAL_THREAD_SIZE,
                            RIGHT_NOW_LOCAL_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                }
                exec(localPool, task);
                break;
            case TYPE_MESSAGE: //执行 TYPE_MESSAGE 类型线程池
                if (messagePool == null) {
                    messagePool = new MThreadPoolExecutor("message", MESSAGE_THREAD_SIZE,
                            MESSAGE_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                }
                exec(messagePool, task);
                break;
            default:
                break;
        }
    }



    /**
     * Reads the fields without locking and returns null if the pool has not been created yet or
     * was reset. The message type falls to default and also yields null.
     */
    public static ThreadPoolExecutor getThreadPool(int threadPoolType) {
        ThreadPoolExecutor poolExecutor = null;
        switch (threadPoolType) {
            case TYPE_INNER:
                poolExecutor = innerPool;
                break;
            case TYPE_RIGHT_NOW:
                poolExecutor = rightNowPool;
                break;
            case TYPE_RIGHT_NOW_LOCAL:
                poolExecutor = localPool;
                break;
            default:
                break;
        }
        return poolExecutor;
    }

    public static void onAppForeground() {

    }

    public static void onAppBackGround() {

    }


    /**
     * 关闭所有线程池
     */
    public static synchronized void shutDownAll() {
        // Resets the inner, right-now and local pools; the next execute of those types creates
        // them again.
        resetInnerPool();
        resetRightNowPool();
        resetLocalPool();
    }

    /**
     * 关闭某一类型的线程池
     *
     * @param threadPoolType 线程池类型
     */
    public static synchronized void shutDown(int threadPoolType) {
        // Types other than the three listed, including the message type, leave every pool
        // untouched.
        switch (threadPoolType) {
            case TYPE_INNER:
                resetInnerPool();
                break;
            case TYPE_RIGHT_NOW:
                resetRightNowPool();
                break;
            case TYPE_RIGHT_NOW_LOCAL:
                resetLocalPool();
                break;
            default:
                break;
        }
    }

    /**
     * 重置内部线程池
     */
    private static void resetInnerPool() {
        // shutdown stops new tasks, then shutdownNow interrupts running threads and drops queued
        // tasks, whose returned list is not kept.
        if (innerPool != null) {
            try {
                innerPool.shutdown();
                innerPool.shutdownNow();
            } catch (Exception e) {
                // IGNORE
            } finally {
                // Nulling in finally clears the field even if shutting down throws, so a later
                // execute starts a new pool.
                innerPool = null;
            }
        }
    }

    /**
     * 重置立即请求的网络线程池
     */
    private static void resetRightNowPool() {
        if (rightNowPool != null) {
            try {
                rightNowPool.shutdown();
                rightNowPool.shutdownNow();
            } catch (Exception e) {
                // IGNORE
            } finally {
                rightNowPool = null;
            }
        }
    }

    /**
     * 重置立即请求的本地线程池
     */
    private static void resetLocalPool() {
        if (localPool != null) {
            try {
                localPool.shutdown();
                localPool.shutdownNow();
            } catch (Exception e) {
                // IGNORE
            } finally {
                localPool = null;
            }
        }
    }

    /**
     * 线程工厂类
     */
    static class MomoThreadFactory implements ThreadFactory {

        /**
         * The counter belongs to one factory, so each pool numbers its threads from 1 and names
         * repeat across pools.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);

        private int type;

        public MomoThreadFactory(int type) {
            this.type = type;
        }

        @Override
        public Thread newThread(Runnable r) {
            // For example, the third thread made by this factory is named "MomoAsyncTask #3".
            String threadName = "MomoAsyncTask #" + mCount.getAndIncrement();
            Thread tmpThread = new Thread(r, threadName);
            // Right-now and right-now-local threads run at maximum priority; inner and message
            // threads run at minimum.
            switch (type) {
                case ThreadUtils.TYPE_RIGHT_NOW:
                case ThreadUtils.TYPE_RIGHT_NOW_LOCAL:
                    tmpThread.setPriority(Thread.MAX_PRIORITY);
                    break;
                default:
                    tmpThread.setPriority(Thread.MIN_PRIORITY);
                    break;
            }
            return tmpThread;
        }

    }

}
