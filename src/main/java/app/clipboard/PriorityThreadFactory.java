package app.clipboard;

import com.welverex.kuaidou.MyApplication;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PriorityThreadFactory implements ThreadFactory {
    public PriorityThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicBoolean atomicBoolean = MyApplication.initialized;
        // Thread names come from a shared counter, giving "[pool-thread-0]", "[pool-thread-1]" and
        // so on across all pools using this factory.
        Thread thread = new Thread(runnable, "[pool-thread-" + MyApplication.pendingTasks.getAndIncrement() + "]");
        // 10 equals Thread.MAX_PRIORITY, so pool threads are scheduled ahead of normal-priority
        // threads.
        thread.setPriority(10);
        return thread;
    }
}
