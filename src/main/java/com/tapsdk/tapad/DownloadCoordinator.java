package com.tapsdk.tapad;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the running download tasks by task id. A config with one URL runs as a block-split
 * DownloadTask with a breakpoint file; a config with several URLs runs as a streaming
 * StreamDownloadTask that falls back through them. Each task reports through a PageProgressListener,
 * which turns its callbacks into DownloadResults on the EventBus: 1 start, 2 progress, 3 paused,
 * 4 resumed, 5 next URL, 6 done (with the file), 7 error, 9 cancelled.
 */
public final class DownloadCoordinator {

    public static volatile DownloadCoordinator instance;

    public final Context context;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final ConcurrentHashMap<String, DownloadTask> parallelTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, StreamDownloadTask> streamTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Runnable> activeTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, StreamDownloadTask.Listener> activeCallbacks = new ConcurrentHashMap<>();
    /** Starts asked for while a task of the same id still ran. */
    public final ConcurrentHashMap<String, Runnable> waiting = new ConcurrentHashMap<>();

    public DownloadCoordinator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadCoordinator getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadCoordinator.class) {
                if (instance == null) {
                    instance = new DownloadCoordinator(context);
                }
            }
        }
        return instance;
    }

    public static void notifyResult(DownloadCoordinator coordinator, DownloadResult result) {
        EventBus.getInstance().post(result);
    }

    /**
     * Starts the task; a task still registered under the id is stopped without a callback, and the
     * new one waits until its run has ended.
     */
    public final void start(String taskId, HttpConfig config, File dir) {
        DownloadTask oldParallel = parallelTasks.remove(taskId);
        if (oldParallel != null) {
            oldParallel.listener = null;
            oldParallel.cancelled.set(true);
        }
        StreamDownloadTask oldStream = streamTasks.remove(taskId);
        if (oldStream != null) {
            oldStream.listener = null;
            oldStream.cancel();
        }
        enqueue(taskId, config, dir);
    }

    /**
     * Runs the task; while another task of the id still runs, the new one waits for it to end.
     */
    public final synchronized void enqueue(String taskId, HttpConfig config, File dir) {
        if (activeTasks.containsKey(taskId)) {
            waiting.put(taskId, () -> enqueue(taskId, config, dir));
            return;
        }
        PageProgressListener callback = new PageProgressListener(this, taskId);
        Runnable work;
        if (config.getUrlCount() > 1) {
            StreamDownloadTask task = new StreamDownloadTask(config);
            task.prepareTarget(dir);
            task.listener = callback;
            streamTasks.put(taskId, task);
            work = task;
        } else {
            DownloadTask task = new DownloadTask(taskId, config);
            task.initPaths(dir);
            task.listener = callback;
            parallelTasks.put(taskId, task);
            work = () -> {
                task.run();
                // A block-split task ends a pause silently: its breakpoint is brought up to date and
                // the pause is reported like a streaming one's.
                if (task.status == 3) {
                    task.saveBreakpoint();
                    if (task.listener != null) {
                        task.listener.onComplete(task.progress);
                    }
                }
            };
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    Runnable next;
                    synchronized (DownloadCoordinator.this) {
                        activeTasks.remove(taskId, this);
                        next = waiting.remove(taskId);
                    }
                    if (next != null) {
                        next.run();
                    }
                }
            }
        };
        activeTasks.put(taskId, runnable);
        activeCallbacks.put(taskId, callback);
        executor.execute(runnable);
    }

    public final void pause(String taskId) {
        DownloadTask task = parallelTasks.get(taskId);
        if (task != null && task.status == 2) {
            task.paused.set(true);
        }
        StreamDownloadTask stream = streamTasks.get(taskId);
        if (stream != null) {
            stream.pause();
        }
    }

    /**
     * Continues a paused or failed task with a new one on the same files: a block-split task from
     * its breakpoint file, a streaming one from its part file.
     */
    public final void resume(String taskId) {
        DownloadTask task = parallelTasks.get(taskId);
        StreamDownloadTask stream = streamTasks.get(taskId);
        HttpConfig config;
        File dir;
        if (task != null && (task.status == 3 || task.status == 5)) {
            config = task.config;
            dir = task.targetFile.getParentFile();
        } else if (stream != null && (stream.state == 3 || stream.state == 5)) {
            config = stream.config;
            dir = stream.partFile.getParentFile();
        } else {
            return;
        }
        parallelTasks.remove(taskId);
        streamTasks.remove(taskId);
        notifyResult(this, new DownloadResult(new DownloadResult.DownloadResultBuilder(4, taskId)));
        enqueue(taskId, config, dir);
    }

    public final void cancel(String taskId) {
        // A start still waiting for the run being cancelled is dropped with it.
        waiting.remove(taskId);
        DownloadTask task = parallelTasks.remove(taskId);
        if (task != null && !task.cancelled.getAndSet(true)) {
            task.status = 6;
            task.onCancelled();
        }
        StreamDownloadTask stream = streamTasks.remove(taskId);
        if (stream != null) {
            stream.cancel();
        }
    }
}
