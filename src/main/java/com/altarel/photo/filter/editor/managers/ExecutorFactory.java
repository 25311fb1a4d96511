package com.altarel.photo.filter.editor.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thin wrappers over Executors. Callers own the returned service and must shut it down.
 */
public class ExecutorFactory {
    public static ExecutorService newSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newFixedThreadPool(int nThreads) {
        return Executors.newFixedThreadPool(nThreads);
    }
}
