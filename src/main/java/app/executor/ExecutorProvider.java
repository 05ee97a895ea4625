/*
 * Picks one shared provider at class load: if android.os.Build can be loaded, the Android subclass
 * is used, otherwise this base class.
 */
package app.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    public static final ExecutorProvider instance;

    static {
        ExecutorProvider executorProvider;
        try { // 使用Android执行者
            Class.forName("android.os.Build"); 
            executorProvider = new AndroidExecutorProvider(); 
        } catch (ClassNotFoundException e) { 
            executorProvider = new ExecutorProvider(); 
        }
        instance = executorProvider;
    }

    public Executor getBackgroundExecutor() {
        // Each call creates a new cached thread pool.
        return Executors.newCachedThreadPool();
    }
}
