/*
 * Handles the file steps around a download. isDownloaded checks a finished file, prepareFile
 * clears the way for a new one, and moveFile puts a completed file in place. Each failing
 * file-system step surfaces as an IOException.
 */
package com.tencent.tp.download;

import java.io.File;
import java.io.IOException;

/**
 * 下载文件的准备与落盘
 */
public class FileHelper {

    /**
     * True when the file exists and, for a positive size, has exactly that length.
     */
    public static boolean isDownloaded(String path, int size) {
        File file = new File(path);
        // A size of 0 or less skips the length check, so any existing regular file counts; a
        // directory at the path never does.
        return file.isFile() && (size <= 0 || file.length() == size);
    }

    /**
     * Creates the parent folders and removes an old file at the path.
     */
    public static void prepareFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Existing folders are left alone. mkdirs failing is an error only when the parent was
        // missing.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static void moveFile(String from, String to) throws IOException {
        File target = new File(to);
        // Any existing target is removed first. Between that and the rename, no file sits at the
        // destination.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot delete " + target);
        }
        // renameTo reports failure by returning false rather than throwing, for example when
        // moving across file systems.
        if (!new File(from).renameTo(target)) {
            throw new IOException("cannot move " + from + " to " + to);
        }
    }
}
