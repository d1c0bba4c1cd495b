/*
 * One shared instance, created when the class loads, hands every task to a cached thread pool.
 * Each task starts at once on a free or new thread, so tasks may run in parallel and in no set
 * order.
 */
package com.tencent.ysdk.shell.libware.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work on a pool of worker threads.
 */
public class YSDKThreadManager {
    private static final YSDKThreadManager instance = new YSDKThreadManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static YSDKThreadManager getInstance() {
        return instance;
    }

    public void start(Runnable task) {
        mExecutor.execute(task);
    }
}
