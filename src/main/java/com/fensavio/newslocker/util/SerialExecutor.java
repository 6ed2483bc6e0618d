/*
 * Runs submitted tasks one at a time, in submission order, on threads from ThreadPool.executor.
 * Each task is wrapped so that when it finishes, normally or by throwing, it starts the next
 * queued one, and execute starts the chain itself only when no task is active. getInstance gives a
 * shared instance.
 */
package com.fensavio.newslocker.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor{

	
	private static SerialExecutor instance = null;
	/**
	 * Queue of wrapped tasks, touched only inside the synchronized execute and scheduleNext.
	 */
	final ArrayDeque tasks = new ArrayDeque();
    /**
     * The wrapper now running, or null once the queue has drained; that null is what lets the next
     * execute call restart the chain.
     */
    Runnable activeTask;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static SerialExecutor getInstance(){
        if (instance == null){
            instance = new SerialExecutor();
        }
        return instance;
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        this.tasks.offer(new Runnable() {
			
			@Override
			public void run() {
				try {
                    runnable.run();
                } finally {
                    // Running this in finally means a task that throws still hands over to the
                    // next queued task.
                    scheduleNext();
                }
			}
		});
        if (activeTask == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // poll returns null on an empty queue, which sets activeTask back to null.
        if ((activeTask = (Runnable) tasks.poll()) != null) {
            ThreadPool.executor.execute(activeTask);
        }
    }

}
