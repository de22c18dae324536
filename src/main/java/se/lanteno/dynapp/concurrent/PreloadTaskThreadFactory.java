/*
 * Thread factory for the preload executor that names each thread with an increasing number.
 */
package se.lanteno.dynapp.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbered background-priority threads for {@link PreloadTaskExecutorProvider}.
 */
public class PreloadTaskThreadFactory implements ThreadFactory {

    /**
     * Atomic so threads created concurrently still get distinct numbers, starting at 1.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread because Process.setThreadPriority(int) acts on the
                // calling thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, "PreloadTask #" + count.getAndIncrement());
    }
}
