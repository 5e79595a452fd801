/*
 * Runs a callable on a shared cached thread pool and delivers its Result to listeners. The
 * constructor submits a FutureTask and starts an observer thread that polls it without sleeping.
 * Once the task is done, the observer stores the value or the wrapped exception through setResult,
 * which posts a TaskResultRunnable to the main looper. Listeners added after the result exists are
 * called at once on the caller's thread and are also kept.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class AsyncResultTask<T> {
    // 全局共享线程池
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final LinkedHashSet<ResultListener<T>> successListeners = new LinkedHashSet<>(1);
    public final LinkedHashSet<ResultListener<Throwable>> failureListeners = new LinkedHashSet<>(1);

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Thread observerThread;

    public volatile Result<T> result = null;

    public final FutureTask<Result<T>> futureTask;

    public AsyncResultTask() {
        // Throwing null raises a NullPointerException, so a task can only be built from a
        // callable.
        throw null;
    }

    public AsyncResultTask(Callable<Result<T>> callable) {
        futureTask = new FutureTask<>(callable);
        EXECUTOR.execute(futureTask);
        ensureObserverRunning();
    }

    public synchronized AsyncResultTask<T> addFailureListener(ResultListener<Throwable> listener) {
        if (result != null && result.error != null) {
            listener.onResult(result.error);
        }
        failureListeners.add(listener);
        ensureObserverRunning();
        return this;
    }

    public synchronized AsyncResultTask<T> addSuccessListener(ResultListener<T> listener) {
        if (result != null && result.value != null) {
            listener.onResult(result.value);
        }
        successListeners.add(listener);
        ensureObserverRunning();
        return this;
    }

    public synchronized void removeListener(ResultListener listener) {
        successListeners.remove(listener);
        failureListeners.remove(listener);
        stopObserverIfDone();
    }

    public synchronized void stopObserverIfDone() {
        if (observerThread == null || !observerThread.isAlive()) {
            return;
        }
        // Stops the observer when nobody waits for a value or the result is already stored. When
        // this is called from the observer itself after setResult, the thread interrupts itself
        // and clears the field.
        if (successListeners.isEmpty() || result != null) {
            observerThread.interrupt();
            observerThread = null;
        }
    }

    public void setResult(Result<T> r) {
        // A second result throws, so the observer must deliver exactly once.
        if (this.result != null) {
            throw new IllegalStateException("A task may only be set once.");
        }
        this.result = r;
        handler.post(new TaskResultRunnable(this));
    }

    public synchronized void ensureObserverRunning() {
        //有效避免多次启动监视线程：
        //1.引用不为空且处于存活状态；
        //2.在没有结果的情况下再启动监视线程，避免多余开启线程
        if ((observerThread == null || !observerThread.isAlive()) && result == null) {
            observerThread = new Thread("LottieTaskObserver") {
                public boolean done = false;

                @Override
                public void run() {
                    while (!isInterrupted() && !done) {
                        if (futureTask.isDone()) {
                            try {
                                setResult(futureTask.get());
                            } catch (InterruptedException | ExecutionException e) {
                                // Failures of the callable arrive as an ExecutionException and are
                                // stored as an error Result instead of a value.
                                setResult(new Result<>(e));
                            }
                            done = true;
                            stopObserverIfDone();
                        }
                    }
                }
            };
            observerThread.start();
        }
    }
}
