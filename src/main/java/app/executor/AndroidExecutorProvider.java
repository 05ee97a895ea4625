/*
 * On Android, returns a new executor that runs tasks on the main thread.
 */
package app.executor;

import java.util.concurrent.Executor;

public final class AndroidExecutorProvider extends ExecutorProvider {
    @Override public Executor getBackgroundExecutor() {
        return new MainThreadExecutor();
    }
}
