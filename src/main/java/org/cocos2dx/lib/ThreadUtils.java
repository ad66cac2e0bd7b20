/*
 * Runs tasks on one shared cached pool that creates threads as needed and reuses idle ones.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runOnThreadPool(Runnable runnable) {
        pool.execute(runnable);
    }
}
