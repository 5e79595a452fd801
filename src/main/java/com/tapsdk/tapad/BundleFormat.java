/*
 * Output formats for a bundle; each constant carries the file suffix that toString returns.
 */
package com.tapsdk.tapad;

/**
 * Bundle 产物格式，toString 返回文件后缀。
 */
public enum BundleFormat {
    /**
     * Both constants' suffixes include the leading dot, so callers can append the value directly
     * to a base name.
     */
    Json(".json"),
    Zip(".zip");

    public final String suffix;

    BundleFormat(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final String toString() {
        return this.suffix;
    }
}
