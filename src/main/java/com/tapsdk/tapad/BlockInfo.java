/*
 * Records one block's range and progress; the next byte to fetch is start plus downloaded.
 * downloaded is atomic so that other threads can read it while the block's worker adds to it.
 */
package com.tapsdk.tapad;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One byte range of a block-split download: it starts at start, spans length bytes, and
 * downloaded of them are on disk.
 */
public final class BlockInfo {
    public final long start;
    public final long length;
    public final AtomicLong downloaded;

    public BlockInfo(long start, long length, long downloaded) {
        this.start = start;
        this.length = length;
        this.downloaded = new AtomicLong(downloaded);
    }
}
