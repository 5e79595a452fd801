/*
 * Records the outcome of one download as final fields. A DownloadResultBuilder is created with a
 * fixed code and name, its other fields are assigned directly or through withError, and then the
 * DownloadResult constructor copies each builder field through the builder's static accessors. The
 * builder stays mutable after that, so it can be changed and used again without affecting results
 * already built, though the file and exception fields still refer to the same objects.
 */
package com.tapsdk.tapad;

import java.io.File;

/**
 * 下载结果实现
 */
public final class DownloadResult {
    public final int code;
    public final String name;
    public final int attempt;
    public final long bytesDownloaded;
    public final long totalBytes;
    public final long elapsedMillis;
    public final File file;
    /**
     * errorCode, errorMessage and exception stay 0 or null unless withError was called on the
     * builder.
     */
    public final int errorCode;
    public final String errorMessage;
    public final Exception exception;

    public DownloadResult(DownloadResultBuilder builder) {
        this.code = DownloadResultBuilder.getCode(builder);
        this.name = DownloadResultBuilder.getName(builder);
        this.attempt = DownloadResultBuilder.getAttempt(builder);
        this.bytesDownloaded = DownloadResultBuilder.getBytesDownloaded(builder);
        this.totalBytes = DownloadResultBuilder.getTotalBytes(builder);
        this.elapsedMillis = DownloadResultBuilder.getElapsedMillis(builder);
        this.file = DownloadResultBuilder.getFile(builder);
        this.errorCode = DownloadResultBuilder.getErrorCode(builder);
        this.errorMessage = DownloadResultBuilder.getErrorMessage(builder);
        this.exception = DownloadResultBuilder.getException(builder);
        System.currentTimeMillis();
    }

    /**
     * 下载结果构建器
     */
    public static final class DownloadResultBuilder {
        public final int code;
        public final String name;
        /**
         * These four fields have no setters and keep their defaults of 0 or null until they are
         * assigned directly on the builder.
         */
        public int attempt;
        public long bytesDownloaded;
        public long totalBytes;
        public long elapsedMillis;
        public File file;
        public int errorCode;
        public String errorMessage;
        public Exception exception;

        /**
         * code and name are final, so they can only be chosen here; every other field is optional.
         */
        public DownloadResultBuilder(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Each static accessor reads one field of the given builder, and a null builder throws
         * NullPointerException.
         */
        public static int getCode(DownloadResultBuilder builder) {
            return builder.code;
        }

        public static String getName(DownloadResultBuilder builder) {
            return builder.name;
        }

        public static int getAttempt(DownloadResultBuilder builder) {
            return builder.attempt;
        }

        public static long getBytesDownloaded(DownloadResultBuilder builder) {
            return builder.bytesDownloaded;
        }

        public static long getTotalBytes(DownloadResultBuilder builder) {
            return builder.totalBytes;
        }

        public static long getElapsedMillis(DownloadResultBuilder builder) {
            return builder.elapsedMillis;
        }

        public static File getFile(DownloadResultBuilder builder) {
            return builder.file;
        }

        public static int getErrorCode(DownloadResultBuilder builder) {
            return builder.errorCode;
        }

        public static String getErrorMessage(DownloadResultBuilder builder) {
            return builder.errorMessage;
        }

        public static Exception getException(DownloadResultBuilder builder) {
            return builder.exception;
        }

        /**
         * Sets all three error fields in one step and returns the same builder for chaining; code2
         * is kept separate from the final code, which stays as given to the constructor.
         */
        public final DownloadResultBuilder withError(Exception exc, int code2, String message) {
            this.errorCode = code2;
            this.errorMessage = message;
            this.exception = exc;
            return this;
        }
    }
}
