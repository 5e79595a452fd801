/*
 * Loads Lottie animation JSON by URL, serving it from a per-URL file under the app cache directory
 * when a fresh copy exists and otherwise downloading it with the shared OkHttp client and storing
 * it. init must run first to set cacheDir; until then loadJson downloads without touching disk.
 * Responses and cached files over 2 MB are refused. Reads also need heap headroom of four times
 * the size plus 512 KB, checked by hasEnoughMemory. Cleanup, started by init, deletes files older
 * than three days and then trims the oldest files when the total exceeds 20 MB.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

/**
 * Lottie 动画 JSON 的磁盘缓存（单例）。
 * <p>
 * 以 MD5(URL) 作为缓存文件名；超过 3 天的缓存文件会被删除，
 * 缓存总大小超过 20 MB 时从最旧的文件开始删除，直到不超过 16 MB。
 */
public final class LottieJsonCache {
    private static final long THREE_DAYS_MS = 3L * 24 * 60 * 60 * 1000;
    private static final long MAX_CACHE_BYTES = 20L * 1024 * 1024;
    private static final long TARGET_CACHE_BYTES = 16L * 1024 * 1024;
    private static final int MAX_JSON_BYTES = 2 * 1024 * 1024;
    private static final int READ_CHUNK_BYTES = 8 * 1024;
    /**
     * Heap headroom kept free on top of DECODE_HEAP_MULTIPLIER times the byte count before a read
     * is attempted.
     */
    private static final long NETWORK_HEAP_RESERVE_BYTES = 512L * 1024;
    private static final long DECODE_HEAP_MULTIPLIER = 4L;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    public static volatile LottieJsonCache instance;

    public volatile File cacheDir;
    
    public volatile boolean initialized = false;

    /** 获取单例实例 */
    public static LottieJsonCache getInstance() {
        if (instance == null) {
            synchronized (LottieJsonCache.class) {
                if (instance == null) {
                    instance = new LottieJsonCache();
                }
            }
        }
        return instance;
    }

    /**
     * 在 IO 线程加载 Lottie JSON（优先读取磁盘缓存，未命中则下载），
     * 结果通过 listener 回调。
     *
     * @param url      Lottie JSON 下载地址
     * @param listener 结果回调
     */
    public final void loadAsync(String url, LoadListener listener) {
        // An empty URL is reported synchronously on the caller's thread, before any IO task is
        // queued; listener must not be null.
        if (TextUtils.isEmpty(url)) {
            listener.onError(new IllegalArgumentException("URL is empty"));
            return;
        }
        // Both callbacks run on the IO thread. A null result from loadJson is turned into an
        // IOException for onError.
        TaskExecutor.executeIo(() -> {
            try {
                String json = loadJson(url);
                if (json != null) {
                    listener.onLoaded(json);
                } else {
                    listener.onError(new IOException("Failed to load Lottie JSON"));
                }
            } catch (Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Lottie JSON 加载回调：成功时收到 JSON，失败时收到异常。
     */
    public interface LoadListener {
        void onLoaded(String json);

        void onError(Exception error);
    }

    /**
     * 初始化缓存目录，并在 IO 线程清理过期文件。
     *
     * @param context 用于获取缓存目录
     */
    public final void init(Context context) {
        // The unlocked check is a fast path and the second check under the lock lets only one
        // thread set cacheDir. Threads that return early never reach the cleanup call, so only the
        // initialising thread schedules it.
        if (initialized) return;
        synchronized (this) {
            if (initialized) return;
            // The directory is not created here; writeCacheFile or deleteExpiredFiles creates it
            // when first needed.
            cacheDir = new File(context.getCacheDir(), "tapad_resources/lottie");
            initialized = true;
        }
        TaskExecutor.executeIo(this::deleteExpiredFiles);
    }

    /**
     * 读取磁盘缓存（文件名为 {@code <md5(url)>}，不超过 3 天），未命中则下载并写入缓存。
     * 未初始化时直接下载；下载失败返回 null。
     */
    public final String loadJson(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Without init there is no disk read or write, and any download failure is swallowed as
        // null.
        if (!initialized || cacheDir == null) {
            try {
                return downloadJson(url);
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
        }

        // The file name is the 32-character lowercase hex MD5 of the URL, so the same URL always
        // maps to the same file.
        String cacheKey = md5Hex(url);

        // read from the disk cache; expired or oversized files are deleted
        String json = null;
        if (cacheDir != null) {
            File cached = new File(cacheDir, cacheKey);
            if (cached.exists()) {
                long length;
                // A hit needs a file modified within three days and no larger than 2 MB. A
                // 5-day-old file or a 3 MB file is deleted and then downloaded again.
                if ((System.currentTimeMillis() - cached.lastModified()) <= THREE_DAYS_MS
                        && (length = cached.length()) <= MAX_JSON_BYTES) {
                    // When heap is short the fresh file is left in place and the code falls
                    // through to a download, whose write replaces it.
                    if (hasEnoughMemory(length)) {
                        try (BufferedSource source = Okio.buffer(Okio.source(cached))) {
                            json = source.readUtf8();
                        } catch (OutOfMemoryError e) {
                            json = null;
                        } catch (Exception e) {
                            e.getMessage();
                            json = null;
                        }
                    }
                } else {
                    cached.delete();
                }
            }
        }
        if (json != null) return json;

        // cache miss — download from network
        try {
            // Only a non-null download is cached. A failed write is skipped silently and the JSON
            // is still returned.
            json = downloadJson(url);
            if (json != null) {
                writeCacheFile(cacheKey, json);
            }
            return json;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /** Keep the cache below its maximum size by deleting the oldest files first. */
    public final void trimCacheSize() {
        // The total counts every entry in the directory, including leftover temp files.
        long totalSize = 0;
        if (cacheDir != null && cacheDir.exists()) {
            File[] all = cacheDir.listFiles();
            if (all != null) {
                for (File f : all) totalSize += f.length();
            }
        }
        // Nothing is trimmed until the total exceeds 20 MB, and trimming then goes down to 16 MB,
        // so trims do not repeat on every write. With 21 MB of 1 MB files, the five oldest are
        // deleted: 21 to 20, 19, 18, 17, 16.
        if (totalSize <= MAX_CACHE_BYTES) return;
        File[] files = cacheDir.listFiles();
        if (files == null || files.length == 0) return;
        // 按最后修改时间从旧到新排序
        ArrayList<File> fileList = new ArrayList<>();
        Collections.addAll(fileList, files);
        // Timestamps are compared directly rather than subtracted, which keeps long overflow out
        // of the int result.
        Collections.sort(fileList, (a, b) -> {
            long ta = a.lastModified();
            long tb = b.lastModified();
            return ta < tb ? -1 : (ta == tb ? 0 : 1);
        });
        // 从最旧开始删除直到总大小 ≤ TARGET_CACHE_BYTES
        for (File f : fileList) {
            if (totalSize <= TARGET_CACHE_BYTES) break;
            totalSize -= f.length();
            f.delete();
        }
    }

    /**
     * 通过 HTTP 下载 Lottie JSON（OkHttp）。
     *
     * @return 下载的 JSON 字符串；响应体为空时返回 null，HTTP 失败时抛出 IOException
     */
    public static String downloadJson(String url) throws IOException {
        // A non-2xx status throws an IOException carrying the status code; try-with-resources
        // closes the response on every path.
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = HttpClientHolder.getInstance().client;
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // A missing body yields null, which loadJson treats as a failed load.
            return body != null ? readResponseBody(body) : null;
        }
    }

    /**
     * Each digest byte is formatted as two hex digits, so 16 bytes give 32 characters. If MD5 is
     * unavailable, the decimal hashCode is used, which can collide across URLs.
     */
    private static String md5Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(input.hashCode());
        }
    }

    /**
     * 将 JSON 字符串写入缓存文件（先写临时文件再重命名）。
     * <p>
     * 使用 {@code synchronized} 防止并发写入，内存不足时放弃写入。
     */
    public final synchronized void writeCacheFile(String cacheKey, String jsonString) {
        // Synchronized on the instance, which is the same lock init uses, so writes to the
        // directory never overlap.
        if (cacheDir == null) return;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            cacheDir.getAbsolutePath();
        }
        if (!cacheDir.exists()) return;

        File target = new File(cacheDir, cacheKey);
        File temp = null;
        try {
            // The temp file sits in the cache directory itself, so the rename stays on one file
            // system. Readers only ever see a complete file under the target name.
            temp = File.createTempFile(cacheKey + ".", ".tmp", cacheDir);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(temp))) {
                out.write(jsonString.getBytes(StandardCharsets.UTF_8));
            }
            // After a successful rename, finally still runs but finds no temp file. If the rename
            // fails, the temp file is deleted and no entry is cached.
            if (temp.renameTo(target)) {
                return;
            }
        } catch (OutOfMemoryError e) {
            // not enough heap — skip caching
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // 若写入不完整（非正常 renameTo），清理临时文件
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Measures each file's age against the current time, deletes those older than three days, then
     * calls trimCacheSize on what remains; init runs it on the IO thread.
     */
    public final void deleteExpiredFiles() {
        if (cacheDir == null) return;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            cacheDir.getAbsolutePath();
        }
        if (!cacheDir.exists()) return;

        File[] files = cacheDir.listFiles();
        if (files == null) return;

        for (File file : files) {
            long age = System.currentTimeMillis() - file.lastModified();
            if (age > THREE_DAYS_MS) {
                if (!file.delete()) {
                    file.getName();
                }
            }
        }
        trimCacheSize();
    }

    public static String readResponseBody(ResponseBody body) throws IOException {
        // contentLength is -1 when the server gives no length. An advertised size over 2 MB is
        // rejected before any byte is read.
        long advertisedLength = body.contentLength();
        if (advertisedLength > MAX_JSON_BYTES) {
            closeBodyQuietly(body);
            throw new IOException("Lottie response too large: " + advertisedLength + " bytes");
        }
        // An unknown length is assumed to be the 2 MB worst case for the heap check.
        long initialCapacity = advertisedLength >= 0 ? advertisedLength : MAX_JSON_BYTES;
        if (!hasEnoughMemory(initialCapacity)) {
            closeBodyQuietly(body);
            throw new IOException("Insufficient heap for Lottie response");
        }
        try {
            // The body is closed in finally on every path. An OutOfMemoryError is rethrown as an
            // IOException, so callers handle a single exception type.
            return readSourceUtf8(body.source());
        } catch (OutOfMemoryError e) {
            throw new IOException("Insufficient heap to decode Lottie response", e);
        } finally {
            closeBodyQuietly(body);
        }
    }

    public static String readSourceUtf8(BufferedSource source) throws IOException {
        Buffer buffer = new Buffer();
        long read;
        do {
            // The cap is one byte past the limit so an oversize body is detected. A body of
            // exactly 2,097,152 bytes ends the loop with size equal to the limit, the next read
            // returns -1 and the text is decoded. One more byte pushes size past the limit and the
            // loop exits to the throw.
            long remaining = (long) MAX_JSON_BYTES + 1L - buffer.size();
            long toRead = Math.min((long) READ_CHUNK_BYTES, remaining);
            // Headroom is checked for the buffer size after this chunk, capped at the limit
            // because hasEnoughMemory rejects anything larger. At size 2 MB with toRead 1, the
            // required size is 2 MB, not 2 MB + 1.
            long requiredCapacity = Math.min((long) MAX_JSON_BYTES, buffer.size() + toRead);
            if (!hasEnoughMemory(requiredCapacity)) {
                throw new IOException("Insufficient heap to decode Lottie response");
            }
            read = source.read(buffer, toRead);
            if (read == -1L) return buffer.readUtf8();
        } while (buffer.size() <= MAX_JSON_BYTES);
        throw new IOException("Lottie response exceeds " + MAX_JSON_BYTES + " bytes");
    }

    public static boolean hasEnoughMemory(long requiredBytes) {
        Runtime runtime = Runtime.getRuntime();
        // Available heap is the maximum heap minus what is currently used, clamped at zero.
        long available = Math.max(0, runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()));
        // For example, 1 MB needs at least 4 MB + 512 KB of available heap. Negative sizes and
        // sizes over 2 MB always fail.
        return requiredBytes >= 0
                && requiredBytes <= MAX_JSON_BYTES
                && available >= requiredBytes * DECODE_HEAP_MULTIPLIER + NETWORK_HEAP_RESERVE_BYTES;
    }

    /**
     * Errors from close are swallowed so they cannot hide the size, memory or decoding result the
     * caller is already reporting.
     */
    private static void closeBodyQuietly(ResponseBody body) {
        try {
            body.close();
        } catch (OutOfMemoryError | RuntimeException e) {
            // The caller already reports the fatal size/memory/decoding result.
        }
    }
}
