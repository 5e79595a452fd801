/*
 * Worker for one block of a multi-block download. It resumes at start plus downloaded, asks only
 * for the rest of the block, and copies the body into the shared RandomAccessFile. A lock shared
 * by all blocks keeps the seek and write of different workers from interleaving. After each chunk,
 * progress goes to the block's counter and the listener, and the shared pause and cancel flags are
 * checked between chunks.
 */
package com.tapsdk.tapad;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the missing part of one block with a Range request and writes it at the block's
 * offset of the shared file. Returns true once the block is complete; false when it fails or when
 * pause or cancel stops it.
 */
public final class BlockTask implements Callable<Boolean> {

    public interface ByteCountListener {
        void onBytesRead(long count);
    }

    public final int index;
    public final BlockInfo block;
    public final String url;
    public final RandomAccessFile file;
    public final HttpConfig config;
    public final ByteCountListener listener;
    public final AtomicBoolean paused;
    public final AtomicBoolean cancelled;
    public final Object lock;

    public BlockTask(int index, BlockInfo block, String url, RandomAccessFile file, HttpConfig config,
                     ByteCountListener listener, AtomicBoolean paused, AtomicBoolean cancelled, Object lock) {
        this.index = index;
        this.block = block;
        this.url = url;
        this.file = file;
        this.config = config;
        this.listener = listener;
        this.paused = paused;
        this.cancelled = cancelled;
        this.lock = lock;
    }

    @Override
    public final Boolean call() throws Exception {
        // Resuming: a block with start 1000, length 500 and 200 already downloaded continues at
        // byte 1200.
        long position = block.start + block.downloaded.get();
        HttpURLConnection connection = HttpConnections.open(new URL(url));
        try {
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            // Identity encoding keeps the body byte-for-byte equal to the file, so the offsets
            // match the range asked for.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (config.headers != null) {
                for (Map.Entry<String, List<String>> entry : config.headers.entrySet()) {
                    for (String value : entry.getValue()) {
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            // The range end is inclusive: for the block above this asks for bytes=1200-1499.
            connection.setRequestProperty("Range", "bytes=" + position + "-" + (block.start + block.length - 1));
            int code = connection.getResponseCode();
            // A whole-file answer is usable only when this block starts the file.
            if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && position == 0)) {
                return false;
            }
            InputStream stream = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Stops once the block is full, even if the server keeps sending, or when the stream
            // ends early.
            while (block.downloaded.get() < block.length && (read = stream.read(buffer)) != -1) {
                // Pause and cancel are noticed only after a read returns, so a stalled read waits
                // out the read timeout first.
                if (paused.get() || cancelled.get()) {
                    return false;
                }
                // Bytes past the block's end are dropped: with 100 bytes left and 8192 read, only
                // 100 are written.
                int count = (int) Math.min(read, block.length - block.downloaded.get());
                synchronized (lock) {
                    // seek and write must stay together under the shared lock, because all workers
                    // move the same file pointer.
                    file.seek(position);
                    file.write(buffer, 0, count);
                }
                position += count;
                block.downloaded.addAndGet(count);
                listener.onBytesRead(count);
            }
            // A stream that ends before the block is full gives false, and the partial count stays
            // in downloaded so a later call resumes from there.
            return block.downloaded.get() >= block.length;
        } finally {
            // Runs on every path, including the early false returns and exceptions, which
            // propagate to the caller.
            connection.disconnect();
        }
    }
}
