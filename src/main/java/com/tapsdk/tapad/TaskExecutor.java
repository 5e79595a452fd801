/*
 * Runs work on two bounded thread pools, one for IO and one for network calls, and hands results
 * back to the Android main thread. Both pools are sized from the processor count in the static
 * initializer and share one rejection handler that counts rejections per pool and cancels a
 * rejected Future. Plain submissions return the pool's Future, CallbackTask adds cancel-aware
 * onSuccess/onError delivery on the main thread, and TaskGroup cancels many tasks and futures at
 * once.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class TaskExecutor {

    // 任务序号生成器
    public static final AtomicInteger taskSequence = new AtomicInteger(0);

    // IO任务统计
    public static final AtomicLong ioSubmitCount = new AtomicLong(0);
    /**
     * Incremented only by the rejection handler; ioSubmitCount is incremented only by submitIo,
     * not by executeIo.
     */
    public static final AtomicLong ioRejectCount = new AtomicLong(0);

    // 网络任务统计
    public static final AtomicLong networkSubmitCount = new AtomicLong(0);
    public static final AtomicLong networkRejectCount = new AtomicLong(0);

    /**
     * IO 线程池
     */
    public static final ThreadPoolExecutor ioExecutor;

    /**
     * 网络线程池
     */
    public static final ThreadPoolExecutor networkExecutor;

    /**
     * 主线程 Handler
     */
    public static final Handler mainHandler;

    /**
     * 动态计算线程池参数
     */
    static {
        // Example with 8 processors: IO gets 4 core threads, 8 max and a 32-slot queue; network
        // gets 4 core, 6 max and 16 slots. With 2 processors the floors apply: IO 2/4/16, network
        // 2/4/8.
        int processorCount = Runtime.getRuntime().availableProcessors();

        // IO线程池配置：更多线程，更大队列
        int ioCoreSize = Math.max(2, Math.min(processorCount / 2, 4)); // 2-4个核心线程
        // ThreadPoolExecutor starts threads beyond the core size only once the queue is full, and
        // rejects a task when the queue is full and all max threads are busy.
        int ioMaxSize = Math.max(4, Math.min(processorCount, 8));        // 4-8个最大线程
        int ioQueueSize = Math.max(16, Math.min(processorCount * 4, 32)); // 16-32个队列

        // 网络线程池配置：相对较少线程，较小队列
        int networkCoreSize = Math.max(2, Math.min(processorCount / 2, 4)); // 2-4个核心线程
        int networkMaxSize = Math.max(4, Math.min(processorCount, 6));      // 4-6个最大线程
        int networkQueueSize = Math.max(8, Math.min(processorCount * 2, 16)); // 8-16个队列

        // 共用的拒绝策略
        RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // Runs on the thread that submitted the task. submit wraps each Callable in a
                // FutureTask, so r is then a Future; cancelling it makes the caller's get() throw
                // CancellationException instead of waiting on a task that never ran. A Runnable
                // from executeIo is not a Future and is discarded without an exception.
                String poolName = "Unknown";
                if (e == ioExecutor) poolName = "IO";
                else if (e == networkExecutor) poolName = "Network";

                // 统计拒绝
                if ("IO".equals(poolName)) {
                    ioRejectCount.incrementAndGet();
                } else if ("Network".equals(poolName)) {
                    networkRejectCount.incrementAndGet();
                }

                // 读取拒绝计数
                if ("IO".equals(poolName)) {
                    ioRejectCount.get();
                } else if ("Network".equals(poolName)) {
                    networkRejectCount.get();
                }

                // 对于可取消的任务，清理它们
                if (r instanceof Future) {
                    ((Future<?>) r).cancel(false);
                }
            }
        };

        // 创建IO线程池
        ioExecutor = new ThreadPoolExecutor(
                ioCoreSize,
                ioMaxSize,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(ioQueueSize),
                newThreadFactory("TapAd-IO"),
                rejectHandler
        );

        // 创建网络线程池
        networkExecutor = new ThreadPoolExecutor(
                networkCoreSize,
                networkMaxSize,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(networkQueueSize),
                newThreadFactory("TapAd-Net"),
                rejectHandler
        );

        // 获取主线程 Handler
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 创建自定义线程工厂
     */
    public static ThreadFactory newThreadFactory(String namePrefix) {
        // Every thread in a pool gets the same name, the bare prefix, and is non-daemon. Idle
        // threads above the core size end after 60 seconds, while core threads stay.
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, namePrefix);
                t.setDaemon(false);
                return t;
            }
        };
    }

    // ==================== IO 任务 ====================

    /**
     * 在 IO 线程池执行任务
     */
    public static void executeIo(Runnable task) {
        // Unlike submitIo, a throwable from task is rethrown on the worker thread, where it ends
        // that worker, and no Future is returned.
        int taskId = taskSequence.incrementAndGet();

        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String executingThread = Thread.currentThread().getName();
                try {
                    task.run();
                } catch (Throwable t) {
                    t.getMessage();
                    throw t;
                }
            }
        });
    }

    /**
     * 在 IO 线程池提交任务
     */
    public static <T> Future<T> submitIo(Callable<T> task) {
        final Callable<T> wrappedTask = task;
        int taskId = taskSequence.incrementAndGet();
        ioSubmitCount.incrementAndGet();

        // The returned Future yields the Callable's result. An exception it throws is captured and
        // surfaces from get() wrapped in ExecutionException. If the pool rejects the task, the
        // Future comes back already cancelled.
        return ioExecutor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                String executingThread = Thread.currentThread().getName();
                int activeCount = ioExecutor.getActiveCount();
                int totalThreads = ioExecutor.getPoolSize();

                try {
                    T result = wrappedTask.call();
                    return result;
                } catch (Exception e) {
                    e.getMessage();
                    throw e;
                }
            }
        });
    }

    // ==================== 网络任务 ====================

    /**
     * 在网络线程池提交任务
     */
    public static <T> Future<T> submitNetwork(Callable<T> task) {
        final Callable<T> wrappedTask = task;
        int taskId = taskSequence.incrementAndGet();
        networkSubmitCount.incrementAndGet();

        return networkExecutor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                String executingThread = Thread.currentThread().getName();
                int activeCount = networkExecutor.getActiveCount();
                int totalThreads = networkExecutor.getPoolSize();

                try {
                    T result = wrappedTask.call();
                    return result;
                } catch (Exception e) {
                    e.getMessage();
                    throw e;
                }
            }
        });
    }



    // ==================== 主线程操作 ====================

    /**
     * 在主线程执行任务
     */
    public static void runOnMain(Runnable task) {
        // On the main thread the task runs before this returns; from any other thread it is queued
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    // ==================== 核心 CallbackTask ====================

    /**
     * 可取消的回调任务
     */
    public static final class CallbackTask<T> {
        /**
         * Wraps one Callable so its result reaches the main thread only while the task is not
         * cancelled. cancelled is volatile because the cancelling thread writes it while the
         * worker and main threads read it.
         */
        public final Callable<T> callable;
        public volatile boolean cancelled = false;
        /**
         * Set by execute once the pool accepts the task; TaskGroup.cancelAll uses it to interrupt
         * the worker.
         */
        public Future<T> future;

        public CallbackTask(Callable<T> callable) {
            this.callable = callable;
        }

        /**
         * 执行已配置的任务
         */
        public void execute(ThreadPoolExecutor executor, final ResultCallback<T> finalCallback) {
            final Callable<T> wrappedCallable = callable;
            final ResultCallback<T> wrappedResultCallback = finalCallback;
            int taskId = taskSequence.incrementAndGet();

            future = executor.submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    String executingThread = Thread.currentThread().getName();

                    try {
                        // 执行任务
                        final T result = wrappedCallable.call();

                        // 回调成功
                        if (!cancelled && wrappedResultCallback != null) {
                            // cancelled is checked twice: before posting, and again on the main
                            // thread, because cancelAll may run between the post and its
                            // execution.
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled) {
                                        wrappedResultCallback.onSuccess(result);
                                    }
                                }
                            });
                        }
                        // The result is still returned so future.get() works apart from the
                        // callback.
                        return result;

                    } catch (final Exception e) {
                        // 回调错误
                        if (!cancelled && wrappedResultCallback != null) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    e.getMessage();
                                    if (!cancelled) {
                                        wrappedResultCallback.onError(e);
                                    }
                                }
                            });
                        }
                        e.getMessage();
                        // Rethrowing completes the Future exceptionally as well. Only Exception is
                        // caught, so an Error from the callable reaches neither callback.
                        throw e;
                    }
                }
            });
        }
    }

    // ==================== 回调接口 ====================

    /**
     * 结果回调接口
     */
    public interface ResultCallback<T> {
        /**
         * CallbackTask calls this on the main thread, at most one of the two methods per
         * execution, and neither once cancellation is seen.
         */
        void onSuccess(T result);
        void onError(Exception e);
    }

    /**
     * 任务组 - 将多个任务组合在一起，可以统一取消
     */
    public static final class TaskGroup {
        public final ArrayList<CallbackTask<?>> tasks = new ArrayList<CallbackTask<?>>();
        public final ArrayList<Future<?>> futures = new ArrayList<Future<?>>();

        /**
         * 统一取消所有任务
         */
        public synchronized void cancelAll() {
            // 标记所有任务为已取消
            for (CallbackTask<?> task : tasks) {
                // The flag is set before cancel so an already computed result is still not
                // delivered; cancel(true) interrupts a running task.
                task.cancelled = true;
                if (task.future != null) {
                    task.future.cancel(true);
                }
            }
            // Both lists are cleared, so a second call has nothing to cancel.
            tasks.clear();

            // 取消所有直接 Future
            for (Future<?> future : futures) {
                future.cancel(true);
            }
            futures.clear();
        }
    }

}
