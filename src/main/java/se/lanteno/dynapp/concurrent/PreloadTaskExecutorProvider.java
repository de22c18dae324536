/*
 * Holds one process-wide thread pool for preload work, sized from the CPU count and handed out
 * through a static accessor. Every caller shares the same executor, queue and thread factory.
 */
package se.lanteno.dynapp.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a thread pool executor that is going to execute preload tasks.
 */
public class PreloadTaskExecutorProvider {
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final static ThreadFactory sThreadFactory = new PreloadTaskThreadFactory();
    private final static BlockingQueue sTaskQueue = new LinkedBlockingQueue();
    /**
     * On a 4-CPU device the core size is 5 and the maximum is 9, and idle threads above the core
     * size end after 1 second. The queue is unbounded, so tasks that arrive while all core threads
     * are busy wait in it.
     */
    private final static Executor sThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, sTaskQueue, sThreadFactory);

    public static Executor provideExecutor() {
        return sThreadPoolExecutor;
    }
}
