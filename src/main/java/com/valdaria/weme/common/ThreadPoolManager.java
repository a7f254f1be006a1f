/*
 * Runs tasks on one shared cached thread pool, which starts threads as needed and reuses idle
 * ones, with no ordering between tasks.
 */
package com.valdaria.weme.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	private ThreadPoolManager() {
	}

	public static void run(Runnable runnable) {
		pool.execute(runnable);
	}
}
