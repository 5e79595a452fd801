/*
 * Runs one retry task at a time on the given executor, with jittered delays that double from 30
 * seconds up to 15 minutes. scheduleRetry ignores calls while an earlier task is still pending,
 * and reset cancels that task and restores the first delay.
 */
package com.tapsdk.tapad;

import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 轻量级指数退避调度器。
 *
 * 设计要点：
 * 1. 每次尝试前增加抖动，避免多实例同时触发；
 * 2. 任意时刻保证最多只有一个待执行的重试任务；
 * 3. 支持通过 {@link #reset()} 主动重置退避状态。
 */
public final class RetryScheduler {

    public final ScheduledExecutorService executor;
    public final Random random = new Random();
    public final long maxDelayMs;
    public final long initialDelayMs;
    public ScheduledFuture<?> pending;
    public long currentDelayMs;

    public RetryScheduler(ScheduledExecutorService executor) {
        if (executor == null) {
            throw new IllegalArgumentException("executor is required");
        }
        this.executor = executor;
        this.initialDelayMs = 30_000L;
        this.maxDelayMs = 900_000L;
        this.currentDelayMs = 30_000L;
    }

    /**
     * 取消待执行的重试并重置退避延迟。
     */
    public synchronized void reset() {
        if (pending != null) {
            // cancel(false) does not interrupt a task that is already running.
            pending.cancel(false);
            pending = null;
        }
        currentDelayMs = initialDelayMs;
    }

    /**
     * 安排下一次重试。
     *
     * @param task 需要执行的重试逻辑
     */
    public synchronized void scheduleRetry(Runnable task) {
        if (pending != null && !pending.isDone()) {
            return;
        }
        // Delay is base ± 20% within the cap: base 30000 gives 24000..36000 ms and the next base
        // 60000; the bases then run 120, 240, 480 and 900 s, where 900 s gives 720000..900000 ms.
        final long base = currentDelayMs;
        final long jitterSpan = Math.max(1L, base / 5L);
        final long minDelay = Math.max(1L, base - jitterSpan);
        final long maxDelay = Math.min(maxDelayMs, base + jitterSpan);
        long finalDelay = minDelay;
        if (maxDelay > minDelay) {
            long range = maxDelay - minDelay + 1L;
            finalDelay += (long) (random.nextDouble() * range);
        }
        long next = base >= maxDelayMs || base > Long.MAX_VALUE / 2 ? maxDelayMs : base * 2L;
        currentDelayMs = Math.min(maxDelayMs, next);
        // The base has already doubled, so a rejected schedule still raises the next delay while
        // leaving nothing pending.
        try {
            pending = executor.schedule(new RetryClearingRunnable(this, task), finalDelay, TimeUnit.MILLISECONDS);
        } catch (Throwable ignored) {
            pending = null;
        }
    }

}
