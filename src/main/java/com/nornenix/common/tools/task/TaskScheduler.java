/*
 * Runs tasks on a shared pool of daemon worker threads, optionally against a timeout kept by one
 * timer thread. For a timed task the worker and the timer share one AtomicBoolean; whichever sets
 * it first decides what is posted to the main thread, and the other outcome is dropped.
 */
package com.nornenix.common.tools.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务调度：在后台线程执行 Task，可设超时
 */
public class TaskScheduler {

    /**
     * Daemon threads do not keep the process alive; both executors take this factory, so every
     * thread is named TaskScheduler.
     */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskScheduler");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(DAEMON);
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(DAEMON);

    public static <T> void execute(Task<T> task) {
        WORKERS.execute(task);
    }

    /**
     * Like execute, but a task not done within timeoutMillis is interrupted and gets onFail with
     * a TimeoutException; its late result is dropped.
     */
    public static <T> void executeTimeOutTask(long timeoutMillis, final Task<T> task) {
        final AtomicBoolean settled = new AtomicBoolean();
        final Future<?> future = WORKERS.submit(new Runnable() {
            @Override
            public void run() {
                task.run(settled);
            }
        });
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                // A task that has already settled skips the timeout; fail's compareAndSet still
                // settles a race with a result arriving at this moment.
                if (!settled.get()) {
                    task.fail(settled, new TimeoutException("task took more than " + timeoutMillis + " ms"));
                    // Cancelled only after failing, so an InterruptedException the interrupt may
                    // cause finds settled already set and is dropped.
                    future.cancel(true);
                }
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
