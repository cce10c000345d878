/*
 * One process-wide executor for background tasks.
 */
package jy.sdk.common.utils.misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pool for network, database and waiting work.
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free, so tasks never
     * wait in a queue.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
