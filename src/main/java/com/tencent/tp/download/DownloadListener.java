/*
 * Lets a download loop poll for cancellation and report the bytes received.
 */
package com.tencent.tp.download;

/**
 * 下载进度监听
 */
public interface DownloadListener {

    boolean isCancelled();

    /**
     * @param done  已下载字节数
     * @param total 总字节数，未知时为 -1（开始时为 0, 0）
     */
    void onProgress(int done, int total);
}
