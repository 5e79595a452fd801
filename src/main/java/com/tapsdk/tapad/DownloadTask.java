/*
 * Downloads one HTTP resource into a sibling temp file and renames it to the target once it is
 * complete, splitting the body into byte-range blocks that run in parallel when the server honours
 * Range. run() calls the phase methods in a fixed order, and each phase fills in state the next
 * one reads: checkServer sets totalBytes, resolvedUrl and sometimes downloadInfo;
 * prepareBreakpoint fills downloadInfo and downloadedBytes; prepareFile opens randomAccessFile;
 * downloadBlocks hands that file, the paused/cancelled flags and lock to every BlockTask.
 * initPaths must run before run(), since the later phases dereference targetFile, tempFile and
 * breakpointFile. Callers flip paused or cancelled from other threads, and run() reads them after
 * the blocks finish to pick the final status.
 */
package com.tapsdk.tapad;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DownloadTask — 单个下载任务的核心实现。
 *
 * ═══ 下载流程 ═══
 *
 *   1. checkServer()      — GET Range bytes=0-0 检查服务器能力
 *   2. prepareBreakpoint()— 加载或创建断点信息
 *   3. prepareFile()      — 创建临时文件 + RandomAccessFile
 *   4. downloadBlocks()   — 提交 BlockTask 到线程池并等待全部完成
 *   5. completeDownload() — MD5 校验 → 重命名 → 回调成功
 *
 * ═══ 线程模型 ═══
 *
 *   每个 DownloadTask 创建一个固定大小的线程池 (分块数个线程),
 *   每个 BlockTask 占一个线程, 结束后关闭线程池。
 *
 * ═══ 断点续传 ═══
 *
 *   断点信息保存在 .bp 文件中, 启动时若有效则恢复已下载量。
 *
 * ═══ 启动记录 ═══
 *
 *   startTime/initialBytes 记录启动时刻及当时的下载量。
 */
public final class DownloadTask implements Runnable {

    /**
     * Appears in every block thread name, so pool threads can be traced back to their task.
     */
    public final String taskId;

    public final HttpConfig config;

    /**
     * Read-only view whose getters read this task's live fields on each call, so the listener and
     * callers always see current values.
     */
    public final StreamDownloadTask progress;

    /**
     * Set to 2 while running, 3 when paused, 4 on success, 5 on error and 6 when cancelled; it
     * starts at 1.
     */
    public volatile int status = 1;

    /**
     * Shared with every BlockTask, so setting it from outside lets the blocks stop early, and
     * run() then reports the result as paused rather than failed.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);

    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Seeded from the saved block counters on resume and compared against totalBytes by
     * getProgress.
     */
    public final AtomicLong downloadedBytes = new AtomicLong(0);

    /**
     * Stays -1 until checkServer learns a size from Content-Range, Content-Length or
     * config.cacheDuration.
     */
    public volatile long totalBytes = -1;

    public long startTime = 0;

    public long initialBytes = 0;

    /**
     * One handle is shared by all block tasks; closeFile nulls it so that closing it twice is
     * harmless.
     */
    public RandomAccessFile randomAccessFile;

    public File targetFile;

    public File tempFile;

    public File breakpointFile;

    /**
     * Created either by checkServer (single-block case) or by prepareBreakpoint; downloadBlocks
     * assumes it is non-null.
     */
    public DownloadInfo downloadInfo;

    public ExecutorService executor;

    public ArrayList futures;

    public volatile long lastNotifyTime = 0;

    /**
     * In the code shown, this only counts blocks that were already finished before submission and
     * so were skipped.
     */
    public final AtomicInteger completedBlocks = new AtomicInteger(0);

    public final AtomicInteger failedBlocks = new AtomicInteger(0);

    /**
     * Passed to every BlockTask as a shared monitor.
     */
    public final Object lock = new Object();

    public long pausedAt = 0;

    public long pausedTotal = 0;

    /**
     * Zero means unset; run() then substitutes 1099 when it reports the failure.
     */
    public volatile int errorCode = 0;

    public volatile String errorMessage = null;

    /**
     * May be null; every callback site checks it first.
     */
    public StreamDownloadTask.Listener listener;

    /**
     * The URL that finally answered without a redirect; block requests use it so they skip the
     * redirect chain.
     */
    public volatile String resolvedUrl;

    public DownloadTask(String taskId, HttpConfig config) {
        this.taskId = taskId;
        this.config = config;
        // The anonymous subclass delegates instead of copying, so the view never goes stale.
        this.progress = new StreamDownloadTask(config) {
            @Override
            public final long getTotalBytes() {
                return DownloadTask.this.totalBytes;
            }

            @Override
            public final long getDownloadedBytes() {
                return DownloadTask.this.downloadedBytes.get();
            }

            @Override
            public final float getProgress() {
                return DownloadTask.this.getProgress();
            }

            @Override
            public final int getState() {
                return DownloadTask.this.status;
            }
        };
    }

    @Override
    public final void run() {
        // A task cancelled before it starts returns without any callback and leaves status
        // unchanged.
        if (this.cancelled.get()) {
            return;
        }

        this.status = 2;

        try {
            // ── 阶段1: 服务器检查 ────────────────────────────────────────
            boolean ok = this.checkServer();
            if (!ok) {
                this.status = 5;
                // Each failed phase reports the errorCode/errorMessage it recorded, falling back
                // to 1099 and a phase-specific text.
                int code = this.errorCode != 0 ? this.errorCode : 1099;
                String message = this.errorMessage != null ? this.errorMessage : "Server check failed";

                if (this.listener != null) {
                    this.listener.onError(code, message);
                }
                return;
            }

            // ── 阶段2: 加载/创建断点信息 ─────────────────────────────────
            ok = this.prepareBreakpoint();
            if (!ok) {
                this.status = 5;
                int code = this.errorCode != 0 ? this.errorCode : 1099;
                String message = this.errorMessage != null ? this.errorMessage : "Breakpoint load failed";

                if (this.listener != null) {
                    this.listener.onError(code, message);
                }
                return;
            }

            // ── 阶段3: 准备文件 ─────────────────────────────────────────
            ok = this.prepareFile();
            if (!ok) {
                this.status = 5;
                int code = this.errorCode != 0 ? this.errorCode : 1099;
                String message = this.errorMessage != null ? this.errorMessage : "File preparation failed";

                if (this.listener != null) {
                    this.listener.onError(code, message);
                }
                return;
            }

            // ── 阶段4: 并发下载 ─────────────────────────────────────────
            if (this.listener != null) {
                // onStart fires only after all three preparation phases have succeeded.
                this.listener.onStart();
            }

            ok = this.downloadBlocks();

            // ── 根据下载结果设置最终状态 ─────────────────────────────────
            if (this.cancelled.get()) {
                this.status = 6;
                return;
            }

            if (this.paused.get()) {
                this.status = 3;
                return;
            }

            if (ok) {
                this.completeDownload();
                return;
            }

            // 下载失败
            this.status = 5;
            int code = this.errorCode != 0 ? this.errorCode : 1099;
            String message = this.errorMessage != null ? this.errorMessage : "Download failed, " + this.failedBlocks.get() + " blocks failed";

            if (this.listener != null) {
                this.listener.onError(code, message);
            }
        } catch (Exception e) {
            e.getMessage();
            // Any unexpected exception ends the task with status 5 and code 1099, passing the
            // exception message through.
            this.status = 5;
            if (this.listener != null) {
                this.listener.onError(1099, e.getMessage());
            }
        } finally {
            // Runs on every exit path, including the early returns; after completeDownload the
            // file is already closed, and closeFile then does nothing.
            this.closeFile();
            this.shutdownExecutor();
        }

    }

    public final boolean checkServer() {
        HttpURLConnection connection = null;
        try {
            // Each loop pass opens a fresh connection to the current URL, which is replaced after
            // every redirect.
            URL url = new URL(this.config.getFirstUrl());

            int redirectCount = 0;
            while (true) {
                connection = HttpConnections.open(url);

                // 不自动处理重定向, 需要自定义 Range 头
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(this.config.connectTimeout);
                connection.setReadTimeout(this.config.readTimeout);

                // Range bytes=0-0: 请求第0字节, 用于检测服务器能力而不下载实际数据
                connection.setRequestProperty("Range", "bytes=0-0");
                // identity: 禁用任何压缩, 确保 Content-Length 准确
                connection.setRequestProperty("Accept-Encoding", "identity");

                // 注入自定义请求头
                HashMap headers = this.config.headers;
                Iterator entryIterator;
                if (headers != null) {
                    entryIterator = headers.entrySet().iterator();

                    while(entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)entryIterator.next();
                        Iterator valueIterator = ((List)entry.getValue()).iterator();

                        while(valueIterator.hasNext()) {
                            String value = (String)valueIterator.next();
                            connection.addRequestProperty((String)entry.getKey(), value);
                        }
                    }
                }

                connection.connect();

                // getResponseCode sends the request and blocks until the status line arrives,
                // bounded by the configured timeouts.
                int responseCode = connection.getResponseCode();

                // HTTP 重定向: 301/302/303/307/308
                boolean isRedirect = responseCode == 301 || responseCode == 302 || responseCode == 303
                        || responseCode == 307 || responseCode == 308;

                if (!isRedirect) {
                    // Recorded before the status is inspected, so it is set even when the code is
                    // rejected below.
                    this.resolvedUrl = url.toString();
                    boolean rangeSupported = false;

                    // 206 Partial Content: Range 请求成功, 从 Content-Range 提取总大小
                    int slashPos;
                    if (responseCode == 206) {
                        rangeSupported = true;
                        String contentRange = connection.getHeaderField("Content-Range");
                        // Only the text after the last occurrence of that character is parsed; a
                        // missing header or an unparsable total leaves totalBytes unchanged
                        // (initially -1).
                        if (contentRange != null && (slashPos = contentRange.lastIndexOf(47)) > 0) {
                            try {
                                this.totalBytes = Long.parseLong(contentRange.substring(slashPos + 1));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    } else if (responseCode == 200) {
                        rangeSupported = false;
                        // getContentLength returns -1 when the header is absent, which keeps the
                        // size unknown.
                        this.totalBytes = connection.getContentLength();
                    } else {
                        // Statuses other than 206 and 200 (for example 404 or 416) fail the check
                        // with code 1007.
                        this.errorCode = 1007;
                        this.errorMessage = "HTTP " + responseCode;
                        return false;
                    }

                    // 服务器未给出大小时, 尝试用配置的文件大小
                    if (this.totalBytes <= 0L && this.config.cacheDuration > 0L) {
                        this.totalBytes = this.config.cacheDuration;
                    }

                    if (this.resolvedUrl != null) {
                        this.resolvedUrl.substring(0, Math.min(this.resolvedUrl.length(), 80));
                    }

                    // An unknown size (-1) is below any non-negative config.maxBodySize, so it
                    // also gets one block. Setting downloadInfo here makes prepareBreakpoint
                    // return at once, so this path neither reads nor writes a .bp file.
                    if (!rangeSupported || this.totalBytes < this.config.maxBodySize) {
                        // 不支持 Range 或文件小于分块阈值 → 单块下载
                        this.downloadInfo = new DownloadInfo(this.totalBytes, this.config.getFirstUrl());
                        this.downloadInfo.initBlocks(this.totalBytes, 1, 0);
                    }

                    return true;
                }

                ++redirectCount;

                // 最多跟随 10 次重定向, 防止环形重定向消耗连接
                if (redirectCount > 10) {
                    this.errorCode = 1007;
                    this.errorMessage = "Too many redirects";
                    return false;
                }

                String location = connection.getHeaderField("Location");
                if (location == null || location.isEmpty()) {
                    this.errorCode = 1007;
                    this.errorMessage = "Redirect without Location header";
                    return false;
                }

                // Resolving against the current URL turns a relative Location such as
                // "/files/a.bin" into an absolute URL on the same host.
                url = new URL(url, location);
            }
        } catch (Exception e) {
            e.getMessage();
            // Malformed URLs, connection failures and timeouts all map to code 1001.
            this.errorCode = 1001;
            this.errorMessage = e.getMessage();
            return false;
        } finally {
            // Only the last opened connection is handled here; getInputStream throws on error
            // statuses, and that exception is ignored.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (Exception ignored) {
                }
            }

        }
    }

    public final boolean prepareBreakpoint() {
        if (this.downloadInfo != null) {
            return true;
        }

        // 尝试从 .bp 文件加载已有的断点信息
        if (this.breakpointFile.exists() && this.config.retryEnabled) {
            DownloadInfo loaded = null;
            if (this.breakpointFile.exists()) {
                try {
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new FileReader(this.breakpointFile));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        builder.append(line);
                    }
                    reader.close();
                    // Lines are joined without separators, which keeps the indented JSON written
                    // by saveBreakpoint valid; any read or parse error leaves loaded null, which
                    // counts as an invalid breakpoint.
                    loaded = DownloadInfo.fromJson(new JSONObject(builder.toString()));
                } catch (JSONException | IOException e) {
                    e.getMessage();
                }
            }
            this.downloadInfo = loaded;
            
            if (this.downloadInfo != null) {
                boolean isValid = this.downloadInfo.isValid();
                // A saved size that differs from what the server just reported means the remote
                // file changed, so the saved progress is discarded.
                boolean isSameTotal = this.downloadInfo.totalBytes == this.totalBytes;
                
                if (isValid && isSameTotal) {
                    // 有效断点: 从 DownloadInfo 恢复下载总量
                    long sumDownloaded = 0L;
                    if (this.downloadInfo.blocks != null && !this.downloadInfo.blocks.isEmpty()) {
                        Iterator blockIterator = this.downloadInfo.blocks.iterator();

                        while(blockIterator.hasNext()) {
                            BlockInfo block = (BlockInfo)blockIterator.next();
                            sumDownloaded += block.downloaded.get();
                        }
                    }
                    this.downloadedBytes.set(sumDownloaded);
                    return true;
                }
            }
            
            // 断点无效, 删除旧 .bp 和 .tmp 文件
            if (this.breakpointFile != null && this.breakpointFile.exists()) {
                this.breakpointFile.delete();
            }
            if (this.tempFile.exists()) {
                this.tempFile.delete();
            }
        }

        // 从头开始: 创建新的 DownloadInfo 并保存到 .bp 文件
        this.downloadInfo = new DownloadInfo(this.totalBytes, this.config.getFirstUrl());
        this.downloadInfo.fileName = this.targetFile.getName();

        // How many blocks result, and their ranges, is decided by DownloadInfo.initBlocks from
        // totalBytes, config.threadCount and config.maxBodySize.
        this.downloadInfo.initBlocks(this.totalBytes, this.config.threadCount, this.config.maxBodySize);
        // The fresh layout is written to disk before any data arrives, so a later run can find it.
        saveBreakpoint();
        return true;
    }

    public final boolean prepareFile() {
        try {
            // 确保临时文件的父目录存在
            File parentDir = this.tempFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            // Mode "rw" creates the file if needed, so the exists() test below is true afterwards
            // and only the length test matters.
            this.randomAccessFile = new RandomAccessFile(this.tempFile, "rw");
            // The file is only ever grown, never truncated, so bytes already on disk survive a
            // resume; with totalBytes at -1, no length is set.
            if (!this.tempFile.exists() || this.tempFile.length() < this.totalBytes) {
                this.randomAccessFile.setLength(this.totalBytes);
            }

            return true;
        } catch (Exception e) {
            e.getMessage();
            // Directory or file open failures map to code 1006.
            this.errorCode = 1006;
            this.errorMessage = e.getMessage();
            return false;
        }
    }

    public final boolean downloadBlocks() {
        int blockCount;
        if (this.downloadInfo.blocks != null) {
            blockCount = this.downloadInfo.blocks.size();
        } else {
            blockCount = 0;
        }

        // 创建分块下载线程池, 线程数 = 分块数
        this.executor = Executors.newFixedThreadPool(blockCount, new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "BlockDL-" + DownloadTask.this.taskId + "-" + this.threadNumber.getAndIncrement());
                // Priority 4 is one below Thread.NORM_PRIORITY, so block threads yield to
                // normal-priority work.
                thread.setPriority(4);
                return thread;
            }
        });
        
        this.futures = new ArrayList();
        // Taken just before submission, so startTime/initialBytes measure only this run, not bytes
        // restored from a breakpoint.
        this.startTime = System.currentTimeMillis();
        // 记录启动时的下载量 (断点续传时可能非0)
        this.initialBytes = this.downloadedBytes.get();
        String url = this.resolvedUrl != null ? this.resolvedUrl : this.config.getFirstUrl();

        // 为每个未完成的分块提交一个 BlockTask
        for(int index = 0; index < blockCount; ++index) {
            DownloadInfo info = this.downloadInfo;
            BlockInfo block;
            if (info.blocks != null && index >= 0 && index < info.blocks.size()) {
                block = (BlockInfo)info.blocks.get(index);
            } else {
                block = null;
            }

            // 该 block 已完成 (断点续传时已下载量已满), 不需要重新下载
            boolean blockDone;
            // A block whose downloaded count has reached its length is counted as completed and
            // never resubmitted.
            if (block.downloaded.get() >= block.length) {
                blockDone = true;
            } else {
                blockDone = false;
            }
            if (blockDone) {
                this.completedBlocks.incrementAndGet();
            } else {
                // Each task gets its own ProgressTicker bound to this DownloadTask, but shares the
                // file handle, flags and lock with the others.
                BlockTask blockTask = new BlockTask(index, block, url, this.randomAccessFile, this.config, new ProgressTicker(this), paused, this.cancelled, this.lock);
                Future future = this.executor.submit(blockTask);
                this.futures.add(future);
            }
        }

        boolean allSuccess = true;
        Iterator futureIterator = this.futures.iterator();

        // Waits on every future in submission order; get() blocks until that block ends, so this
        // method returns only after all submitted blocks finish.
        while(futureIterator.hasNext()) {
            Future future = (Future)futureIterator.next();

            try {
                Boolean result = (Boolean)future.get();
                // A false, null or thrown result counts as failure only when neither paused nor
                // cancelled is set, so blocks stopped on purpose do not turn the run into an
                // error.
                if (result == null || !result) {
                    if (!this.paused.get() && !this.cancelled.get()) {
                        allSuccess = false;
                    }
                }
            } catch (Exception e) {
                if (!this.paused.get() && !this.cancelled.get()) {
                    allSuccess = false;
                }
            }
        }

        if (allSuccess && !this.paused.get() && !this.cancelled.get()) {
            // 兜底验证: 确保所有 block 确实完成
            DownloadInfo info = this.downloadInfo;
            boolean allComplete = false;
            // An empty or missing block list never counts as complete.
            if (info.blocks == null || info.blocks.isEmpty()) {
                allComplete = false;
            } else {
                Iterator blockIterator = info.blocks.iterator();

                BlockInfo block = null;
                // Advances while blocks are full: if it runs out, every block is complete; if it
                // stops early, `block` is the first short one.
                do {
                    if (!blockIterator.hasNext()) {
                        allComplete = true;
                        break;
                    }

                    block = (BlockInfo)blockIterator.next();
                } while(block.downloaded.get() >= block.length);

                // Trace: for [full, short] the loop stops on the short block, so the result is
                // false; for [full, full] it exhausts the list, and the last full block keeps the
                // result true.
                if (blockIterator.hasNext() || block.downloaded.get() < block.length) {
                    allComplete = false;
                }
            }

            return allComplete;
        } else {
            return false;
        }
    }

    public final void completeDownload() {
        // Releases the write handle before the file is hashed and renamed.
        this.closeFile();

        String expectedMd5 = this.config.channel;
        // 校验模式不为 1 且配置了 MD5 时才校验
        boolean hasMd5 = this.config.maxRetries != 1 && expectedMd5 != null && !expectedMd5.isEmpty();
        
        // On a mismatch both .tmp and .bp are deleted, so the next attempt restarts from byte
        // zero; the error is reported with code 1005.
        if (hasMd5 && !FileUtils.verifyFileMd5(this.tempFile, expectedMd5)) {
            if (this.tempFile != null && this.tempFile.exists()) {
                this.tempFile.delete();
            }
            if (this.breakpointFile != null && this.breakpointFile.exists()) {
                this.breakpointFile.delete();
            }

            this.status = 5;
            if (this.listener != null) {
                this.listener.onError(1005, "MD5 verification failed");
            }
            return;
        }

        // 重命名 .tmp → 最终文件
        if (this.tempFile.renameTo(this.targetFile)) {
            this.targetFile.getAbsolutePath();
        } else if (FileUtils.copyFile(this.tempFile, this.targetFile)) {
            this.tempFile.delete();
        } else {
            this.status = 5;
            if (this.listener != null) {
                this.listener.onError(1006, "Failed to save file");
            }
            return;
        }

        // The breakpoint is removed only once the target file is in place.
        if (this.breakpointFile != null && this.breakpointFile.exists()) {
            this.breakpointFile.delete();
        }

        // onSuccess receives the same progress view, which now reports the final byte counts.
        this.status = 4;
        if (this.listener != null) {
            this.listener.onSuccess(this.progress, this.targetFile);
        }
    }

    public final void saveBreakpoint() {
        if (this.downloadInfo != null && this.breakpointFile != null) {
            // Stamps updateTime each time the file is written, before serialising.
            this.downloadInfo.updateTime = System.currentTimeMillis();
            try {
                JSONObject json = this.downloadInfo.toJson();
                BufferedWriter writer = new BufferedWriter(new FileWriter(this.breakpointFile));
                // Indented output spans several lines; prepareBreakpoint joins them back together,
                // and write errors are silently ignored.
                writer.write(json.toString(2));
                writer.close();
            } catch (JSONException | IOException e) {
                e.getMessage();
            }
        }
    }

    public final void closeFile() {
        if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.close();
            } catch (Exception ignored) {
            }

            // Nulling the field makes later calls do nothing.
            this.randomAccessFile = null;
        }
    }

    public final void shutdownExecutor() {
        if (this.executor != null) {
            // Lets running blocks finish for up to 3 seconds, then interrupts them with
            // shutdownNow; an interrupt while waiting also forces shutdownNow.
            this.executor.shutdown();

            try {
                if (!this.executor.awaitTermination(3L, TimeUnit.SECONDS)) {
                    this.executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                this.executor.shutdownNow();
            }

            // Cleared so that a second call, or a later run, does not reuse a pool that has been
            // shut down.
            this.executor = null;
        }
    }

    /**
     * Tells the listener about a cancel made from outside, after cancelled and status are set.
     */
    public final void onCancelled() {
        if (this.listener != null) {
            this.listener.onCancelled();
        }
    }

    public final float getProgress() {
        // Returns a fraction, not a percentage: 250 of 1000 bytes gives 0.25; an unknown or zero
        // size gives 0.
        return this.totalBytes <= 0L ? 0.0F : (float)this.downloadedBytes.get() / (float)this.totalBytes;
    }

    public final void initPaths(File dir) {
        // config.sdkVersion supplies the file name when set; otherwise the name is derived from
        // the first URL.
        String fileName = this.config.sdkVersion;
        if (fileName == null || fileName.isEmpty()) {
            fileName = FileUtils.fileNameFromUrl(this.config.getFirstUrl());
        }

        this.targetFile = new File(dir, fileName);
        // The .tmp and .bp files sit beside the target in the same directory, so
        // completeDownload's rename stays within one directory.
        this.tempFile = new File(dir, NameUtils.concat(fileName, ".tmp"));
        this.breakpointFile = new File(dir, NameUtils.concat(fileName, ".bp"));
    }
}
