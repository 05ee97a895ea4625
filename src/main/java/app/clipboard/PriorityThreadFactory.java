/*
 * Builds high-priority, uniquely named threads for a thread pool.
 */
package app.clipboard;

import com.welverex.kuaidou.MyApplication;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    public PriorityThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Numbers come from an app-wide counter, so names stay unique across factory instances,
        // for example [pool-thread-0] and then [pool-thread-1].
        Thread thread = new Thread(runnable, "[pool-thread-" + MyApplication.threadCounter.getAndIncrement() + "]");
        // Pool threads are scheduled ahead of normal-priority threads.
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
}
