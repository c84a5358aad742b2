/*
 * One shared cached pool starts threads as needed and reuses idle ones, so tasks never wait in a
 * bounded queue.
 */
package com.welberex.f2p.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class BackgroundExecutor {

	private static final Executor executor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
