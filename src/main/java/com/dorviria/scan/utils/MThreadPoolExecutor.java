/*
 * Thread pool that behaves exactly like ThreadPoolExecutor with the given sizes, keep-alive, queue
 * and thread factory, and also stores a name. Nothing shown here uses the name apart from getName.
 */
package com.dorviria.scan.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MThreadPoolExecutor extends ThreadPoolExecutor {
    private String name;

    public MThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
