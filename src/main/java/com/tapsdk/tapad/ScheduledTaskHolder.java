/*
 * Holds a scheduler together with the one task scheduled on it, so the task can be cancelled from
 * any thread.
 */
package com.tapsdk.tapad;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * 定时任务持有者，线程安全
 * 封装 ScheduledExecutorService 的任务取消和管理
 */
public final class ScheduledTaskHolder {
    // 定时任务执行器
    public final ScheduledExecutorService executor;
    // 待执行的定时任务
    public ScheduledFuture<?> pendingTask;

    /**
     * 创建定时任务持有者
     * 
     * @param executor 定时任务执行器
     * @throws IllegalArgumentException executor 不能为 null
     */
    public ScheduledTaskHolder(ScheduledExecutorService executor) {
        if (executor == null) {
            throw new IllegalArgumentException("executor is required");
        }
        this.executor = executor;
    }

    public synchronized void cancelPending() {
        if (pendingTask != null) {
            // cancel(false) does not interrupt a run already in progress. Clearing the reference
            // makes a second cancelPending do nothing.
            pendingTask.cancel(false);
            pendingTask = null;
        }
    }
}
