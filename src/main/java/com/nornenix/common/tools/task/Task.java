package com.nornenix.common.tools.task;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台任务：doInBackground 在调用 run 的线程上执行，结果（onSuccess）或异常（onFail）回到主线程。
 * TaskScheduler runs it on a worker thread; a task may be run again after it has finished.
 */
public abstract class Task<T> implements Runnable {

    public abstract T doInBackground() throws InterruptedException, IOException;

    public abstract void onSuccess(T result);

    public void onFail(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void run() {
        // A fresh flag on each run, so a task can run again after it has finished.
        run(new AtomicBoolean());
    }

    /**
     * Delivers the outcome unless settled was already set, as by a timeout.
     */
    void run(AtomicBoolean settled) {
        try {
            final T result = doInBackground();
            // Only the first of result, failure or timeout to set settled is delivered; a result
            // after a timeout is dropped.
            if (settled.compareAndSet(false, true)) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            }
        } catch (final Throwable t) {
            // Errors and runtime exceptions from doInBackground land here as well and go to
            // onFail.
            fail(settled, t);
        }
    }

    void fail(AtomicBoolean settled, final Throwable t) {
        if (settled.compareAndSet(false, true)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    onFail(t);
                }
            });
        }
    }

    private static void postToMain(Runnable runnable) {
        // post queues the callback, so it runs later even when run was called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
