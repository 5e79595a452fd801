package com.tapsdk.tapad;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * MediaPlayer 复用/回收池。
 *
 * 设计要点：
 * - 维护两组容器：{@link #idlePlayers} 存放可复用的空闲播放器；
 *   {@link #busyPlayers} 存放当前在使用中的播放器，便于统计与上限控制。
 * - {@link #acquire()}：优先复用空闲播放器（并做一次 isPlaying 健康性校验），
 *   不健康的播放器会被异步销毁；
 *   当忙碌数量达到上限时清空空闲池，再创建新实例。
 * - {@link #recycle(MediaPlayer)}：归还播放器。当前策略为“归还即销毁”。
 * - Release 处理：先移除各类回调与清空 Surface，再 release，过程中的异常均被忽略；
 *   该动作在后台线程执行。
 *
 * 线程安全说明：
 * - 两个池都通过 {@link #lock} 显式同步保护。
 */
public final class MediaPlayerPool {

    // 空闲播放器池
    public final LinkedList idlePlayers = new LinkedList<>();

    // 繁忙播放器池
    public final HashSet busyPlayers = new HashSet<>();

    // 用于同步两个播放器池操作的锁
    public final Object lock = new Object();

    // 单例实例
    public static volatile MediaPlayerPool instance;

    /**
     * 获取 MediaPlayerPool 单例实例
     *
     * @return MediaPlayerPool 单例实例
     */
    public static MediaPlayerPool getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // pool.
        if (instance == null) {
            synchronized (MediaPlayerPool.class) {
                if (instance == null) {
                    instance = new MediaPlayerPool();
                }
            }
        }
        return instance;
    }

    /**
    获取 MediaPlayer 实例
    * 优先从空闲播放器池中获取；如果没有空闲播放器且繁忙数量达到上限，会先清空空闲池，然后创建新的播放器实例
    *
    * @return 可用的 MediaPlayer 实例，如果无法创建则返回 null
    */
    public MediaPlayer acquire() {
        // 从空闲播放器池中获取播放器实例，循环直到找到一个健康的播放器或池为空
        while (true) {
            MediaPlayer candidate;
            // 同步获取空闲播放器列表的第一个元素
            synchronized (lock) {
                // poll returns null on an empty pool, which ends the loop.
                candidate = (MediaPlayer) idlePlayers.poll();
            }
            // 如果取到空闲播放器实例
            if (candidate != null) {
                // 健康性检查：isPlaying() 抛出异常则视为不健康
                boolean healthy = false;
                // A released or broken player may throw here; it is released in the background and
                // the next idle player is tried.
                try {
                    // 触发健康性检查
                    candidate.isPlaying();
                    // 等 isPlaying() 返回后才算成功
                    healthy = true;
                } catch (Exception e) {
                    // 如果发生异常，标记为不健康
                    healthy = false;
                }
                // 如果播放器健康，添加到繁忙播放器池中，并返回
                if (healthy) {
                    // 同步添加到繁忙播放器池
                    synchronized (lock) {
                        busyPlayers.add(candidate);
                    }
                    // 获取统计信息
                    getStats();
                    return candidate;
                } else {
                    // 不健康：异步销毁，然后继续循环
                    releaseAsync(candidate);
                }
            } else {
                // 空闲池为空，退出循环去创建新实例
                break;
            }
        }

        // 如果空闲池为空，检查繁忙池是否达到上限
        // 如果达到上限，清空空闲池
        final int busyPlayersMax = 5;

        // 标记是否需要清空空闲池
        boolean shouldClearIdle = false;
        // 同步检查繁忙播放器数量
        synchronized (lock) {
            // 如果繁忙播放器数量达到上限，标记为需要清空空闲池
            if (busyPlayers.size() >= busyPlayersMax) {
                shouldClearIdle = true;
            }
        }
        // 如果需要，清空空闲播放器池
        if (shouldClearIdle) {
            // Runs outside the lock; releaseIdle takes the lock itself.
            releaseIdle(); // 这将销毁空闲池中的所有播放器实例
        }

        // 创建新的 MediaPlayer 实例
        MediaPlayer created;
        // A failed creation gives null, so callers must handle a null player.
        try {
            // 创建新的 MediaPlayer 实例
            created = new MediaPlayer();
        } catch (Exception e) {
            // 创建失败时返回 null，而不是抛出异常
            return null;
        }
        // 将新创建的播放器实例添加到繁忙播放器池中
        synchronized (lock) {
            // The player stays counted as busy until recycle removes it.
            busyPlayers.add(created);
            busyPlayers.size();
        }
        return created;
    }

    /**
     * 释放空闲池中的所有 MediaPlayer 实例
     * 将空闲池中的所有播放器实例异步释放
     */
    public void releaseIdle() {
        // 用于存储需要释放的播放器列表
        ArrayList<MediaPlayer> toRelease = new ArrayList<>();

        // 第一阶段：将所有空闲播放器收集到临时列表，并清空空闲池
        synchronized (lock) {
            // Players are collected under the lock and released after it is dropped, so releasing
            // never holds the lock.
            while (!idlePlayers.isEmpty()) {
                @SuppressWarnings("unchecked")
                // 从空闲池中获取并移除第一个播放器
                MediaPlayer p = (MediaPlayer) idlePlayers.poll();
                if (p != null) {
                    // 将播放器添加到待释放列表
                    toRelease.add(p);
                }
            }
        }

        // 第二阶段：异步释放每个播放器实例
        // 遍历待释放列表中的每个播放器实例
        for (MediaPlayer mp : toRelease) {
            // 异步释放
            releaseAsync(mp);
        }
    }

    /**
     * 异步释放指定的 MediaPlayer 实例
     * 将释放操作放到后台线程进行
     */
    public void releaseAsync(final MediaPlayer mediaPlayer) {
        // 如果传入的播放器实例为空，直接返回
        if (mediaPlayer == null) return;

        // 创建释放任务
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Listeners and surface are detached before release(); any failure is swallowed so
                // the task never throws.
                try {
                    // 清除Listeners
                    clearListeners(mediaPlayer);
                    // 解绑Surface
                    clearSurface(mediaPlayer);
                    // 释放播放器
                    mediaPlayer.release();
                } catch (Throwable th) {
                }
            }
        };
        // 在后台线程执行释放任务
        TaskExecutor.ioExecutor.execute(new SafeRunnable(task, "MediaPlayerPool"));
    }


    /**
     * 清除 MediaPlayer 实例的所有监听器
     * 在播放器释放前调用
     *
     * @param mp 需要清除监听器的 MediaPlayer 实例
     */
    public static void clearListeners(MediaPlayer mp) {
        try {
            // 清除准备完成监听器
            mp.setOnPreparedListener(null);
            // 清除错误监听器
            mp.setOnErrorListener(null);
            // 清除视频大小变化监听器
            mp.setOnVideoSizeChangedListener(null);
            // 清除播放完成监听器
            mp.setOnCompletionListener(null);
            // 清除信息监听器
            mp.setOnInfoListener(null);
            // 清除缓冲更新监听器
            mp.setOnBufferingUpdateListener(null);
            // 清除 Seek 完成监听器
            mp.setOnSeekCompleteListener(null);
            // 清除时间文本监听器
            mp.setOnTimedTextListener(null);
        } catch (Throwable ignore) {
            // 忽略所有异常，确保不影响后续释放逻辑
        }
    }

    /**
     * 清除 MediaPlayer 实例绑定的 Surface
     * 在播放器释放前调用
     *
     * @param mp 需要清除 Surface 的 MediaPlayer 实例
     */
    public static void clearSurface(MediaPlayer mp) {
        try {
            // 清除 SurfaceHolder 绑定的 Surface
            mp.setDisplay(null);
        } catch (Throwable ignore) {
            // 忽略所有异常，确保不影响后续释放逻辑
        }
        // 额外调用 setSurface，确保解绑
        try { mp.setSurface(null); } catch (Throwable ignore) {}
    }

    /**
     * 回收一个使用完成的 MediaPlayer 实例
     * 立即从两个池中移除，然后在后台线程完成后续的资源清理
     *
     * @param mediaPlayer 需要回收的 MediaPlayer 实例
     */
    public void recycle(MediaPlayer mediaPlayer) {
        // Null is ignored.
        if (mediaPlayer == null) return;

        // 从繁忙池和空闲池中移除
        synchronized (lock) {
            // Recycled players are destroyed, not returned to the idle pool.
            busyPlayers.remove(mediaPlayer);
            idlePlayers.remove(mediaPlayer);
        }

        // 已移除，在后台线程销毁
        releaseAsync(mediaPlayer);
    }

    public PoolStats getStats() {
        synchronized (lock) {
            // Both counts are read under one lock so they form a consistent snapshot.
            return new PoolStats(idlePlayers.size(), busyPlayers.size());
        }
    }

    /**
     * 池统计信息
     */
    public static final class PoolStats {
        // 可用空闲播放器数量
        public final int available;
        // 当前活跃繁忙播放器数量
        public final int active;

        public PoolStats(int available, int active) {
            this.available = available;
            this.active = active;
        }

        @Override
        public String toString() {
            return "PoolStats{" +
                    "available=" + available +
                    ", active=" + active +
                    '}';
        }
    }
}
