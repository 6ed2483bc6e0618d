/*
 * Holds one shared cached thread pool whose threads are named with a rising counter;
 * SerialExecutor hands its tasks to it. A cached pool starts a new thread whenever no idle one is
 * free, so the number of threads is not bounded here.
 */
package com.fensavio.newslocker.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
	private static final int cpuCount = Runtime.getRuntime()
			.availableProcessors();
	private static final int cpuCountPlusOne = cpuCount + 1;

	/**
	 * For exactly 3 CPUs this gives 4; otherwise it is cpuCount plus one capped at 6, so 2 CPUs
	 * give 3, 4 CPUs give 5 and 8 CPUs give 6.
	 */
	private static int poolSize = (4 > cpuCount && 2 < cpuCount) ? cpuCountPlusOne
			: (6 > cpuCountPlusOne ? cpuCountPlusOne : 6);

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		// Starts at 1 so the first thread is named "ThreadPoolExecutor #1"; an AtomicInteger keeps
		// names distinct when threads are created concurrently.
		private final AtomicInteger threadCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ThreadPoolExecutor #"
					+ threadCount.getAndIncrement());
		}
	};
	/*
	 * 自动回收线程，60秒不够的时候就回收 CachedThreadPool
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool(threadFactory);



	public ThreadPool() {

	}
}
