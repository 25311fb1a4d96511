/*
 * Supplies executors: one lazily created cached pool shared across the process, plus fresh
 * executors that the caller owns and must shut down.
 */
package com.altarel.photo.filter.editor.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {
    private static ExecutorService sharedExecutor;

    /** One cached-thread pool shared by background jobs that don't own an executor. */
    public static synchronized ExecutorService getExecutor() {
        if (sharedExecutor == null) sharedExecutor = Executors.newCachedThreadPool();
        return sharedExecutor;
    }

    /**
     * Each call returns a new executor rather than the shared one.
     */
    public static ExecutorService newSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newFixedThreadPool(int nThreads) {
        return Executors.newFixedThreadPool(nThreads);
    }
}
