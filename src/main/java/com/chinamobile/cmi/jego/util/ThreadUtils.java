/*
 * Runs tasks on one shared cached pool, which reuses idle threads and starts new ones when all are
 * busy.
 */
package com.chinamobile.cmi.jego.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool of background threads.
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
